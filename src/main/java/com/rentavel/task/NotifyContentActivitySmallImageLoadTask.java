/*
 * Fetches the small image for each path in the first list, one at a time in the background, and
 * keeps only the non-null bitmaps. Because nulls are skipped, positions in the returned list do
 * not line up with positions in the input. The empty onPostExecute means the bitmaps never reach
 * the activity.
 */
package com.rentavel.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.activity.NotifyContentActivity;
import com.rentavel.model.ImagePath;
import com.rentavel.utils.ImageManager;

import java.util.ArrayList;

public class NotifyContentActivitySmallImageLoadTask extends AsyncTask<ArrayList<ImagePath>, Void, ArrayList<Bitmap>> {

	private NotifyContentActivity notifyContentActivity;
	
	public NotifyContentActivitySmallImageLoadTask(NotifyContentActivity notifyContentActivity) {
		this.notifyContentActivity = notifyContentActivity;
	}
	
	@Override
	protected ArrayList<Bitmap> doInBackground(ArrayList<ImagePath>... listImagePath) {
		
		ArrayList<Bitmap> listBmp = new ArrayList<Bitmap>();
		
		// An empty input list gives an empty result without any download.
		for (int i = 0; i < listImagePath[0].size(); i++) {
			Log.e("MyInfo:", "小图地址：----------" + listImagePath[0].get(i).getSmallUrl());
			Bitmap bmp = ImageManager.downImage(listImagePath[0].get(i).getSmallUrl());
			Log.e("MyInfo:", "小图下载返回Bitmap哈希码：----------" + bmp);
			if (bmp != null) {
				listBmp.add(bmp);
			}
		}
		
		return listBmp;
	}

	@Override
	protected void onPostExecute(ArrayList<Bitmap> result) {
	}
}
