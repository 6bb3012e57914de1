/*
 * Stand-in for the GalHttpRequest library, which no registry serves: the listener GalDownLoadTask
 * calls once a download has been written to its file. Callers subclass it and override
 * onLoadFinish.
 */
package com.galhttprequest;

import android.content.Context;
import android.util.Log;

public class SimpleDownLoadTaskListener {

	private static final String TAG = "GalDownLoadTask";

	public SimpleDownLoadTaskListener(Context context) {
	}

	/** Called on the main thread after params' URL was saved to params' file name. */
	public void onLoadFinish(Context context, GalDownloadParams params) {
		if (params != null) {
			Log.i(TAG, "downloaded " + params.getUrl() + " to " + params.getFileName());
		}
	}
}
