/*
 * Holds a LinearLayout to which showLargeImage appends one ImageView per bitmap. Failures are
 * shown as a short toast.
 */
package com.rentavel.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rentavel.R;

import java.util.ArrayList;

/** 显示大图：GetLargeImageTask 把取到的大图交给 showLargeImage */
public class ShowLargeImageActivity extends BaseActivity {
	private LinearLayout mContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_large_image);
		mContainer = (LinearLayout) findViewById(R.id.large_image_container);
	}

	/**
	 * Each call appends and nothing clears earlier views, so two calls show both sets.
	 */
	public void showLargeImage(ArrayList<Bitmap> bitmaps) {
		for (Bitmap bmp : bitmaps) {
			ImageView iv = new ImageView(this);
			// Keeps each image's aspect ratio when the view is resized to fit the container.
			iv.setAdjustViewBounds(true);
			iv.setImageBitmap(bmp);
			mContainer.addView(iv);
		}
	}

	public void showToastImageFailed(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
}
