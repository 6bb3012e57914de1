/*
 * Stand-in for the GalHttpRequest library, which no registry serves: an AsyncTask that downloads
 * each GalDownloadParams' URL to its file name (creating the parent folders) and, for each one
 * saved, calls the listener's onLoadFinish on the main thread.
 */
package com.galhttprequest;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GalDownLoadTask extends AsyncTask<GalDownloadParams, GalDownloadParams, Boolean> {

	private static final String TAG = "GalDownLoadTask";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 60000;

	private final Context context;
	private final SimpleDownLoadTaskListener listener;

	public GalDownLoadTask(Context context, SimpleDownLoadTaskListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected Boolean doInBackground(GalDownloadParams... params) {
		boolean allSaved = true;
		if (params == null) {
			return false;
		}
		for (GalDownloadParams param : params) {
			if (param != null && download(param)) {
				publishProgress(param);
			} else {
				allSaved = false;
			}
		}
		return allSaved;
	}

	@Override
	protected void onProgressUpdate(GalDownloadParams... saved) {
		if (listener == null) {
			return;
		}
		for (GalDownloadParams param : saved) {
			listener.onLoadFinish(context, param);
		}
	}

	private static boolean download(GalDownloadParams param) {
		if (param.getUrl() == null || param.getFileName() == null) {
			return false;
		}
		File target = new File(param.getFileName());
		File partial = new File(target.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			File parent = target.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
				throw new IOException("cannot create " + parent);
			}
			connection = (HttpURLConnection) new URL(param.getUrl()).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("server answered " + status);
			}
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
				in.transferTo(out);
			}
			if (target.exists() && !target.delete()) {
				throw new IOException("cannot replace " + target);
			}
			if (!partial.renameTo(target)) {
				throw new IOException("cannot write " + target);
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "download of " + param.getUrl() + " failed: " + e);
		} catch (RuntimeException e) {
			Log.w(TAG, "download of " + param.getUrl() + " failed: " + e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		partial.delete();
		return false;
	}
}
