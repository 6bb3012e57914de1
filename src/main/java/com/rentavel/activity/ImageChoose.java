/*
 * Lets the user pick .jpg images from the app's photo folder in a grid and hands the chosen paths
 * back to the caller. onCreate lists the files and builds the grid adapter. The confirm button
 * reads the selection back from that adapter into the result intent. Back, the up arrow, or a
 * folder that yields no adapter end with no selected paths.
 */
package com.rentavel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.exception.NoFileInCustomDir;
import com.rentavel.exception.NoUri;
import com.rentavel.utils.IOUtils;
import com.rentavel.image.ImageChooseAdapter2;

import java.util.ArrayList;

public class ImageChoose extends SherlockActivity {

	private Button btn_back, btn_sure;
	private GridView gridView;

	/**
	 * Stays null when the listing is empty or throws; doClick checks for this before reading a
	 * selection.
	 */
	private ImageChooseAdapter2 adapter;

	private ActionBar actionbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar();
		setContentView(R.layout.activity_imagechoose);

		btn_back = (Button) findViewById(R.id.activity_imagechoose_back);
		btn_sure = (Button) findViewById(R.id.activity_imagechoose_sure);
		gridView = (GridView) findViewById(R.id.activity_imagechoose_gridView);

		
		
		// 当前允许添加的照片张数
		int allowAddSize = getIntent().getIntExtra("allowAddSize", 0);

		// 添加图片
		try {
			// Collects paths ending in .jpg under the app's photo folder; either exception below
			// is shown to the user as a toast with its message.
			ArrayList<String> list = IOUtils
					.getCustomFilePath(IOUtils.appPath + "photo", ".jpg");
			// An empty listing leaves adapter null, so confirming later finishes without a result
			// intent.
			if (list.size() > 0) {
				// allowAddSize is 0 when the caller sent no such extra; it goes to the adapter
				// unchanged, with the path array and a null fourth argument.
				adapter = new ImageChooseAdapter2(allowAddSize, this, list.toArray(new String[0]), null,
						new ImageChooseAdapter2.OnSelectedItemChanged() {
							@Override
							public void getSelectedCount(int size) {
							  	// The callback ignores the count it receives and always shows the
							  	// same at-most-five message.
							  	Toast.makeText(ImageChoose.this, "最多可选5张图片", Toast.LENGTH_SHORT).show();
							}
						});
				gridView.setAdapter(adapter);
			} else
				Toast.makeText(this, "无任何文件", Toast.LENGTH_SHORT).show();
		} catch (NoFileInCustomDir e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} catch (NoUri e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void initActionBar() {

		actionbar = getSupportActionBar(); // 获取actionbar实例
		actionbar.setTitle("图片选择"); // 设置标题

		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));

		actionbar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation cancels like the back button, then still falls through to the
			// superclass return.
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.activity_imagechoose_back:
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.activity_imagechoose_sure:

			// Without an adapter no result is set, so the caller receives the default
			// RESULT_CANCELED.
			if (adapter != null) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("selectImagesPathList",
						adapter.getSelectItemsPath()); // 传值

				for (int i = 0; i < adapter.getSelectItemsPath().size(); i++) {
					Log.e("ImagePath：","每张图片的路径---"+ adapter.getSelectItemsPath().get(i));
				}
				
				setResult(Activity.RESULT_OK, intent);
			}

			this.finish();
			break;
		}
	}
}
