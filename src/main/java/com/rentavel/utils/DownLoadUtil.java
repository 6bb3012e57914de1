/*
 * Hands an APK file to the system installer through an ACTION_VIEW intent with the Android
 * package-archive MIME type.
 */
package com.rentavel.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 下载完成后的处理
 */
public class DownLoadUtil {

	/**
	 * 用安装程序打开下载好的 apk
	 */
	public static void openFile(File file, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets this start an activity when the given context is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
