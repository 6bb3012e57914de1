/*
 * Shows one homework entry. onCreate binds the views, fills the title, time and subject from the
 * launching Intent, then sends a content request for the student and homework ids carried in that
 * Intent. refreshView takes the result and hides the progress dialog opened by getContentData. It
 * then renders the HTML body and copies the image URLs into three parallel arrays. A gallery
 * adapter over the large URLs is set only after that, and tapping a gallery item opens the
 * full-screen pager at that index with the same array.
 */
package com.rentavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.image.ImagePagerActivity;
import com.rentavel.model.ImageDetails;
import com.rentavel.model.ImagePath;
import com.rentavel.model.MyGallery;
import com.rentavel.task.GetHomeworkContentTask;
import com.rentavel.utils.ProgressUtil;
import com.rentavel.utils.ShareData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class HomeWorkContentActivity extends com.rentavel.image.BaseActivity {
	private TextView mNotifyTitle;
	private TextView mNotifyContent;
	private ActionBar actionbar;
	private int studentId;
	private int homeworkId;
	private String title, subjectName, createTime, content;
	private TextView mSubjectName;
	private TextView mCreateTime;
	private MyGallery gy_images;
	private boolean imageFlag;
	/**
	 * Filled together in refreshView, one entry per ImagePath, and null until a result with images
	 * arrives; the gallery adapter and the click handler both read largeImageUrl after that.
	 */
	private String[] largeImageUrl;
	private String[] smallImageUrl;
	private String[] nativeImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifycontent);
		// initView must run first because initData writes into the views it looks up; initData in
		// turn sets the ids that getContentData puts into the request.
		initView();
		initData();
		getContentData();
		addListener();
	}
	private DisplayImageOptions options;
	private void initData() {
		Intent i = getIntent();
		title = i.getStringExtra("homework_title");
		mNotifyTitle.setText(title);
		createTime = i.getStringExtra("createTime");
		// Extras missing from the Intent come back null and leave these labels unchanged; the two
		// numeric ids below default to 0 instead.
		if (createTime != null) {
			mCreateTime.setText("时间： " + createTime);
		}
		subjectName = i.getStringExtra("subjectName");
		if (subjectName != null) {
			mSubjectName.setText("科目： " + subjectName);
		}
		imageFlag = i.getBooleanExtra("imageFlag", false);
		// Gallery visibility follows only the flag passed by the caller, not how many images the
		// request later returns.
		if (!imageFlag) {
			gy_images.setVisibility(View.GONE);
		} else if (imageFlag) {
			gy_images.setVisibility(View.VISIBLE);
		}
		studentId = i.getIntExtra("studentId", 0);
		homeworkId = i.getIntExtra("homeworkId", 0);
	
		// Placeholders for loading, empty URI and failure. RGB_565 stores 2 bytes per pixel
		// instead of 4, halving decoded bitmap memory, and images are cached both in memory and on
		// disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_no_image1)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// The shared ImageLoader is configured with the library defaults each time this screen
		// sets up its data.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
	 @SuppressLint("NewApi")
		public void refreshView(ImageDetails result) {
		 // Hidden first, so the dialog closes on every outcome, including each early return below.
		 ProgressUtil.hide();
		if (result == null) {
			Toast.makeText(this,"内容获取失败，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		}
		String content = result.getContent();
		// A result without a body stops here, before any image is read.
		if (content == null) {
			Toast.makeText(this,"内容获取失败，请稍后重试", Toast.LENGTH_LONG).show();
			return;
		} else {
			// The body is HTML; with the LinkMovementMethod set in initView, links in it respond
			// to taps.
			mNotifyContent.setText(Html.fromHtml(content));
		}
		
		ArrayList<ImagePath> imagePaths = result.getImagePaths();
		// With no images the text stays shown but the gallery gets no adapter.
		if(imagePaths == null || imagePaths.size() == 0)
		{
			  Toast.makeText(this,"图片获取失败，请稍后重试", Toast.LENGTH_LONG).show();
				return;
		}
			// Index i in each array comes from the same ImagePath, so three paths give three
			// entries in every array.
			smallImageUrl = new String[imagePaths.size()];
	        largeImageUrl = new String[imagePaths.size()];
	        nativeImageUrl = new String[imagePaths.size()];
	        for (int i = 0; i < imagePaths.size(); i++) {
	        	ImagePath path = imagePaths.get(i);
	            smallImageUrl[i] = path.getSmallUrl();
	            largeImageUrl[i] = path.getLargeUrl();
	            nativeImageUrl[i] = path.getNativePath();
	        }
		gy_images.setAdapter(new ImageGalleryAdapter());
	}

	private void addListener() {
		gy_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startImagePagerActivity(position);
			}
		});
	}
	/**
	 * Passes the whole large-URL array with the tapped index, so the pager starts at the chosen
	 * image and can reach the others.
	 */
	private void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra(Const.Extra.IMAGES, largeImageUrl);
		intent.putExtra(Const.Extra.IMAGE_POSITION, position);
		startActivity(intent);
	}
	private void getContentData() {
		// Request parameters are the stored user key and both ids as decimal strings, e.g.
		// homeworkId 42 is sent as "42".
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("ukey", ShareData.getShareStringData(Const.Ukey));
		hashMap.put("stuid", studentId + "");
		hashMap.put("hwids", homeworkId + "");
		
		// The dialog shown here is closed in refreshView.
		ProgressUtil.show(this, "内容获取中，请稍后");
		new GetHomeworkContentTask(this).execute(hashMap);
	}

	private void initView() {
		actionbar = getSupportActionBar();
		actionbar.setTitle(getResources().getString(
				R.string.homework));
		actionbar.setIcon(R.drawable.action_homework);
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);

		mNotifyContent = (TextView) findViewById(R.id.notify_content);
		mNotifyContent.setMovementMethod(LinkMovementMethod.getInstance()); 
		mNotifyTitle = (TextView) findViewById(R.id.notify_title);
		mSubjectName = (TextView) findViewById(R.id.activity_notifycontent_sendName);
		mCreateTime = (TextView) findViewById(R.id.activity_notifycontent_createTime);
		gy_images = (MyGallery) findViewById(R.id.notifycontent_gallery);
		alignGalleryToLeft(gy_images);
	}

	/**
	 * 使图片对其
	 * 
	 * @param gallery
	 *            Gallery控件对象
	 */
	private void alignGalleryToLeft(Gallery gallery) {
		// Sets a negative left margin on the gallery. At density 2.0 on a 1080-pixel-wide screen,
		// imageWidth is 210 and position 20; the width exceeds imageWidth, so margin is 1080 - 210
		// - 40 = 830 and the left margin becomes -830.
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int imageWidth = getsize(105);
		int position = getsize(10);
		int margin = 0;
		if (width <= imageWidth) {
			// Only a screen no wider than one item takes this branch: half the width difference
			// minus one gap.
			margin = width / 2 - imageWidth / 2 - position;
		} else {
			margin = width - imageWidth - position * 2;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-margin, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 105 at density 1.5 gives (int)(157.5 +
	 * 0.5) = 158.
	 */
	public int getsize(int size) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return (int) (size * dm.density + 0.5);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Shows msg.obj, which must be a String, as a short toast; the two arg1 branches
				// show the same text for the same time.
				if (msg.arg1 > 0) {
					Toast.makeText(HomeWorkContentActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(HomeWorkContentActivity.this,(String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up in the action bar closes this screen; super is still called afterwards.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	 private class ImageGalleryAdapter extends BaseAdapter {

	        @Override
	        public int getCount() {
	            // The count follows the large-URL array filled in refreshView.
	            return largeImageUrl.length;
	        }

	        @Override
	        public Object getItem(int position) {
	            return position;
	        }

	        @Override
	        public long getItemId(int position) {
	            return position;
	        }

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            ImageView imageView = (ImageView) convertView;
	            // A new RelativeLayout is returned on each call; the image view is added to it
	            // only when convertView is null.
	            RelativeLayout relative = new RelativeLayout(HomeWorkContentActivity.this);
	            if (imageView == null) {
	                imageView = (ImageView) getLayoutInflater().inflate(R.layout.item_gallery_image, parent, false);
	                imageView.setScaleType(ImageView.ScaleType.CENTER);
	                relative.setPadding(2, 2, 2, 2);
	                relative.setBackgroundResource(R.drawable.bg_gallery);
	                relative.addView(imageView);
	            }
	            // Loads the large URL at this position with the options built in initData.
	            imageLoader.displayImage(largeImageUrl[position], imageView, options);
	            return relative;
	        }
	    }
}
