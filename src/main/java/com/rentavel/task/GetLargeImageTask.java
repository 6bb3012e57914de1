/*
 * Loads large bitmaps in the background through ImageManager.getLargeImage, pairing each remote
 * path with the local path at the same index. It passes them to ShowLargeImageActivity, or shows a
 * toast when none loaded.
 */
package com.rentavel.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.rentavel.activity.ShowLargeImageActivity;
import com.rentavel.utils.ImageManager;

import java.util.ArrayList;

public class GetLargeImageTask extends
		AsyncTask<String[], Void, ArrayList<Bitmap>> {

	private ShowLargeImageActivity showLargeImageActivity;

	public GetLargeImageTask(ShowLargeImageActivity showLargeImageActivity) {
		this.showLargeImageActivity = showLargeImageActivity;
	}

	@Override
	protected ArrayList<Bitmap> doInBackground(String[]... params) {
		ArrayList<Bitmap> listBmps = new ArrayList<Bitmap>();

		String[] arrLargePath = params[0];
		// params[1] must be at least as long as params[0]; a null bitmap is dropped, so list
		// positions can differ from path positions.
		String[] arrNativePath = params[1];
		for (int i = 0; i < arrLargePath.length; i++) {

			Bitmap bmp = ImageManager.getLargeImage(showLargeImageActivity,
					arrLargePath[i], arrNativePath[i]);
			if (bmp != null) {
				listBmps.add(bmp);
			}

		}

		return listBmps;
	}

	@Override
	protected void onPostExecute(ArrayList<Bitmap> result) {
		super.onPostExecute(result);
		// The toast appears only when nothing loaded; a partial load still shows the bitmaps that
		// did load.
		if (result == null || result.size() == 0) {
			showLargeImageActivity.showToastImageFailed("请检查网络，服务器返回大图失败");
		} else {
			showLargeImageActivity.showLargeImage(result);
		}

	}

}
