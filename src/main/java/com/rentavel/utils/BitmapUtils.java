/*
 * Shrinks a picture file for upload. A power-of-two sample size brings the long side down to
 * MAX_SIDE or less. The decoded picture is then re-encoded as JPEG at falling quality until it
 * fits Const.REQUEST_IMAGE_SIZE or quality reaches 10, and written under IOUtils.tmpPath.
 */
package com.rentavel.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.rentavel.consts.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩
 */
public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	/** 压缩后长边不超过这个像素数 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩放并压缩成不超过 Const.REQUEST_IMAGE_SIZE 的 JPEG，存到 IOUtils.tmpPath 下，返回新文件路径；
	 * 解码或写入失败时返回原路径
	 */
	public static String compressBmpToFile(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without loading pixels.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For a 4000x3000 picture, 4000/2 is 2000, still above 1280, and 4000/4 is 1000, so sample
		// becomes 4.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		// Fresh options make the second decode load real pixels instead of only bounds.
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null) {
			Log.e(TAG, "图片解码失败: " + path);
			return path;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 90;
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		// Quality steps 90, 80 and so on down to 10; at 10 the loop stops even if the output is
		// still too large.
		while (out.size() > Const.REQUEST_IMAGE_SIZE && quality > 10) {
			quality -= 10;
			out.reset();
			bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		// The pixels are freed once the JPEG bytes are in out.
		bmp.recycle();

		String name = getImageName(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 leaves names that start with a dot whole; "a.png" becomes "a.jpg", and inputs
		// with the same base name write the same file.
		if (dot > 0)
			name = name.substring(0, dot);
		File file = new File(IOUtils.tmpPath, name + ".jpg");
		file.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			out.writeTo(fos);
		} catch (IOException e) {
			Log.e(TAG, "保存压缩图片失败: " + e.getMessage());
			return path;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return file.getAbsolutePath();
	}

	/**
	 * 取地址最后一段作为图片名
	 */
	public static String getImageName(String url) {
		if (url == null)
			return "";
		// When there is no slash lastIndexOf gives -1, so the whole string is returned.
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
