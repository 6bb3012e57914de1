/*
 * Shows the images found under IOUtils.cameraPath in a grid and lets the user check up to
 * allowAddSize of them through ImageChooseAdapter2. The sure button returns the checked paths
 * under selectImagesPathList with RESULT_OK, while the back button and the action-bar home item
 * return RESULT_CANCELED. Tapping a cell opens ImagePagerActivity on the full image array at that
 * position. doClick dispatches the two buttons by view id.
 */
package com.rentavel.image;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const.Extra;
import com.rentavel.exception.NoFileInCustomDir;
import com.rentavel.exception.NoUri;
import com.rentavel.utils.IOUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class ImageChoose2 extends AbsListViewBaseActivity {
	
	private ActionBar actionbar;
	private Button btn_back;
	private Button btn_sure;
	private ImageChooseAdapter2 adapter;
	private DisplayImageOptions options;
	String[] imageUrls;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		setContentView(R.layout.activity_imagechoose);
		saveActivity();
		btn_back=(Button)findViewById(R.id.activity_imagechoose_back);
		btn_sure=(Button)findViewById(R.id.activity_imagechoose_sure);
		listView=(GridView)findViewById(R.id.activity_imagechoose_gridView);
		// Placeholders cover loading, empty-URI and failure cases; RGB_565 stores 2 bytes per
		// pixel instead of ARGB_8888's 4, halving thumbnail memory.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_no_image1)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		// Must run before the adapter calls displayImage, which requires an initialized
		// ImageLoader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// If either exception is thrown, imageUrls stays null and the empty check below reports
		// the failure.
		try {
			imageUrls = IOUtils.getAllImages(IOUtils.cameraPath);
		} catch (NoFileInCustomDir e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (NoUri e) {
			Toast.makeText(ImageChoose2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		// Defaults to 0 when the caller omits the extra; the adapter then reverts every check at
		// once, because one selection already exceeds 0.
		int size = getIntent().getIntExtra("allowAddSize", 0);
		// With no images, no adapter is set, so adapter stays null and the sure button finishes
		// with the default RESULT_CANCELED.
		if(imageUrls==null||imageUrls.length<=0)
		{
			Toast.makeText(this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}else{
			adapter=new ImageChooseAdapter2(size,getApplicationContext(), imageUrls,options,
					new ImageChooseAdapter2.OnSelectedItemChanged() {
				@Override
				public void getSelectedCount(int count) {
					// The count argument is ignored and a fixed message is shown; the adapter
					// calls this only after a check pushes the selection past allowAddSize.
					Toast.makeText(ImageChoose2.this, "最多可选6张图片", Toast.LENGTH_SHORT).show();
				}
			});
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				startImagePagerActivity(position);
			}
		});
	}
	
	private void startImagePagerActivity(int position) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		// Passes the whole array so the pager can page away from the tapped position.
		intent.putExtra(Extra.IMAGES, imageUrls);
		intent.putExtra(Extra.IMAGE_POSITION, position);
		startActivity(intent);	
	}
	
	private void initActionBar(){
		actionbar=getSupportActionBar();
		actionbar.setTitle("图片选择");
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);
	}
	
	private void saveActivity(){
		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow behaves like the back button: it cancels, then finishes.
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	public void doClick(View v){
		switch(v.getId()){
			case R.id.activity_imagechoose_back:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.activity_imagechoose_sure:
				if (adapter != null) {
					Intent intent = new Intent();
					// Paths come in HashMap iteration order of the selected positions, which Java
					// does not promise to match grid order.
					ArrayList<String> selectImagesPathList = adapter.getSelectItemsPath();
					intent.putStringArrayListExtra("selectImagesPathList", selectImagesPathList);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
		}
	}
}
