/*
 * Stand-in for the GalHttpRequest library, which no registry serves: what GalDownLoadTask is to
 * download (a URL), where to (a file name) and for whom.
 */
package com.galhttprequest;

import android.content.Context;

public class GalDownloadParams {

	private final String url;
	private final String fileName;

	public GalDownloadParams(String url, String title, String fileName, Context context, int type) {
		this.url = url;
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

}
