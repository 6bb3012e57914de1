/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent. onCreate
 * reads the URL array and the starting index, builds one shared set of display options, and hands
 * the array to an inner PagerAdapter. Each page the pager asks for becomes a frame holding a
 * zoomable PhotoView and a centred spinner, and the image is loaded through the inherited
 * imageLoader. The current index is saved and read back on re-creation, so the saved index wins
 * over the intent's. The action bar's home button closes the screen with a cancelled result.
 */
package com.rentavel.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const.Extra;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * 展示图片的activity
 *
 *
 */
public class ImagePagerActivity extends BaseActivity {

	private static final String STATE_POSITION = "STATE_POSITION";
	/**
	 * Built once in onCreate before the adapter is set, and every page load reads it, so it must
	 * exist before the pager instantiates items.
	 */
	DisplayImageOptions options;

	ViewPager pager;
	private ActionBar actionbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The pager is created in code and becomes the whole content view.
		pager = new HackyViewPager(getApplicationContext());
		setContentView(pager);
		initActionBar();
		// The extras must be present and carry Extra.IMAGES. The assert below only checks this
		// when Java assertions are enabled, and a missing array fails later in getCount.
		Bundle bundle = getIntent().getExtras();
		//断言
		assert bundle != null;
		String[] imageUrls = bundle.getStringArray(Extra.IMAGES);
		int pagerPosition = bundle.getInt(Extra.IMAGE_POSITION, 0);

		// After re-creation the saved index replaces the intent's: intent index 0, user swiped to
		// 3, rotation restores 3.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		// Missing URIs show ic_empty and failed loads ic_error. The view is cleared before each
		// load, files are cached on disk, and images are decoded to the exact view size in RGB_565
		// with EXIF rotation applied, then faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
				.cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(pagerPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page index is kept here; the adapter's saveState returns null.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
	}

	private void initActionBar() {
		actionbar = getSupportActionBar();
		actionbar.setTitle("图片查看");
		actionbar.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home returns RESULT_CANCELED to the caller before closing, and the call still falls
			// through to the superclass.
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return images.length;
		}

		/**
		 * Builds each page in code: a FrameLayout with the PhotoView filling it and a wrap-content
		 * spinner centred on top.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			final FrameLayout fl = new FrameLayout(
					view.getContext());
			final PhotoView photoView = new PhotoView(
					view.getContext());
			final ProgressBar spinner = new ProgressBar(
					view.getContext());
			fl.addView(photoView);
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			fp.gravity = Gravity.CENTER;
			fl.addView(spinner, fp);

			String path = images[position];
			// The "add" entry is not loaded, so that page shows an empty PhotoView and the spinner
			// keeps its default visible state.
			if(!path.equals("add")){
				imageLoader.displayImage(path, photoView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								spinner.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// Every failure type takes the same path. The spinner is hidden,
								// and the ic_error drawable set in options is what the view shows.
								switch (failReason.getType()) {
								case IO_ERROR:
								case DECODING_ERROR:
								case NETWORK_DENIED:
								case OUT_OF_MEMORY:
								case UNKNOWN:
								default:
									break;
								}
								spinner.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								spinner.setVisibility(View.GONE);
							}
						});
			}
			// The frame is inserted at index 0 of the container. The returned frame is the object
			// the pager later hands to isViewFromObject and destroyItem.
			view.addView(fl, 0);
			return fl;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
