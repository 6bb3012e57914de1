package com.rentavel.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import com.rentavel.R;
import com.rentavel.model.MyImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs the image grid with one cell per path in list, each cell holding a thumbnail loaded
 * through ImageLoader, a progress bar and a checkbox. Selection state lives in mSelectMap, keyed
 * by position, so it survives view recycling. Each checkbox listener records the change, then
 * enforces the allowSize cap by reverting the check and calling callBack. getSelectItemsPath maps
 * the checked positions back to paths for the activity.
 */
public class ImageChooseAdapter2 extends BaseAdapter{

	/**
	 * Prefilled with false for every index by the constructor, so it always holds exactly one
	 * entry per position.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	private String[] list;
	protected LayoutInflater mInflater;
	private DisplayImageOptions options;
	private OnSelectedItemChanged callBack;
	/**
	 * Compared with a strict greater-than, so exactly allowSize checks are allowed; with allowSize
	 * 3, the fourth check makes the count 4, which triggers the callback and the revert.
	 */
	private int allowSize;  // 允许添加的数量
	
	public ImageChooseAdapter2(int allowSize,Context context, String[] list,DisplayImageOptions options,OnSelectedItemChanged callBack){
		this.allowSize = allowSize;
		this.list=list;
		this.options=options;
		mInflater = LayoutInflater.from(context);
		this.callBack=callBack;
		// Reads list.length, so list must not be null; ImageChoose2 builds the adapter only when
		// the array is non-empty.
		for (int i = 0; i < list.length; i++) {
			mSelectMap.put(i, false);
		}
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder ;
		String path = list[position];
		// Inflates and finds the views only for new cells; recycled cells reuse the holder stored
		// as their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_imagechoose, null);
			holder = new ViewHolder();
			holder.mImageView = (MyImageView) convertView
			.findViewById(R.id.image_choose_item_img);
			holder.mCheckBox = (CheckBox) convertView
			.findViewById(R.id.image_choose_item_cb);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.image_choose_progress);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mImageView.setTag(path);

		// The new listener must be attached before the setChecked below. Otherwise setChecked on a
		// recycled cell would fire the old listener, writing this position's state into the old
		// position's entry.
		holder.mCheckBox
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				mSelectMap.put(position, isChecked);
				// Re-counts after recording the change; when over the cap, setChecked(false)
				// re-enters this listener with false, which stores false and stays within the cap,
				// and the following put repeats that store.
				if(getSelectedCount()>allowSize){
					callBack.getSelectedCount(getSelectedCount());
					holder.mCheckBox.setChecked(false);
					mSelectMap.put(position, false);
				}				
			}
		});

		// The fallback to false is not reached for valid positions, because every index was
		// prefilled.
		holder.mCheckBox.setChecked(mSelectMap.containsKey(position) ? mSelectMap
				.get(position) : false);
		// Loads asynchronously; the listeners show the bar when loading starts and hide it on
		// failure or completion.
		ImageLoader.getInstance().displayImage(list[position], holder.mImageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.progressBar.setProgress(0);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Converts bytes to a percentage, e.g. 512 of 2048 gives round(25.0) = 25.
				holder.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
		return convertView;
	}
	
	/**
	 * Scans every entry, so it costs one pass over all positions and returns them in HashMap
	 * iteration order.
	 */
	public List<Integer> getSelectItemsId() {
		List<Integer> selectIdList = new ArrayList<Integer>();

		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue()) {
				selectIdList.add(entry.getKey());
			}
		}
		return selectIdList;
	}
	public ArrayList<String> getSelectItemsPath(){
		ArrayList<String> selectPathList = new ArrayList<String>();
		List<Integer> selectIdList =  getSelectItemsId();
		for(Integer integer:selectIdList){
			// Each selected position is unboxed and used as an index back into list.
			selectPathList.add(list[integer]);
		}
		return selectPathList;
	}
	
	/**
	 * Full linear scan, run on every checkbox change.
	 */
	private int getSelectedCount(){
		int count=0;
		for (Map.Entry<Integer, Boolean> entry : mSelectMap.entrySet()) {
			if (entry.getValue()) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Receives the count that exceeded allowSize.
	 */
	public interface OnSelectedItemChanged {
		public void getSelectedCount(int count);
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public CheckBox mCheckBox;
		public ProgressBar progressBar;
	}
}
