/*
 * Stand-in for the GalHttpRequest library, which no registry serves: what GalDownLoadTask is to
 * download (a URL), where to (a file name) and for whom.
 */
package com.galhttprequest;

import android.content.Context;

public class GalDownloadParams {

	private final String url;
	private final String title;
	private final String fileName;
	private final Context context;
	private final int type;

	public GalDownloadParams(String url, String title, String fileName, Context context, int type) {
		this.url = url;
		this.title = title;
		this.fileName = fileName;
		this.context = context;
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getFileName() {
		return fileName;
	}

	public Context getContext() {
		return context;
	}

	public int getType() {
		return type;
	}
}
