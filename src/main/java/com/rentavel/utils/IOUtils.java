/*
 * Static helpers for files on external storage: paths under an app directory keyed by the stored
 * "parentId", timestamped photo and video files, listing and filtering a directory, and emptying
 * one. The storage state and every path field are computed once, when the class loads, from
 * Environment and ShareData. The listing helpers all go through getAllFile, which throws NoUri for
 * a missing or non-directory path and NoFileInCustomDir for an empty one. getCustomFile,
 * getCustomFilePath, isExist and getAllImages pass those exceptions on to their callers.
 */
package com.rentavel.utils;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.rentavel.exception.NoFileInCustomDir;
import com.rentavel.exception.NoUri;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 自定义文件处理类
 */
public class IOUtils {
	/**
	 * Read once at class load, so getOutputMediaFile checks the state from that moment, not the
	 * current one.
	 */
	static String sdcardState = Environment.getExternalStorageState();
	static String sdcardPath = Environment.getExternalStorageDirectory().getPath() + "/";
/* 以下是收集信息模块专用的文件路径 */	
	public static final int ParentId = ShareData.getShareIntData("parentId");
	/**
	 * With parentId 7 this is sdcardPath + "aiweixiao/school/7/"; largeImage and tmpPath hang
	 * below it.
	 */
	public static String appPath = sdcardPath + "aiweixiao/school/"+ParentId+"/";
	public static String largeImage = appPath+"large"+"/";
	public static String cameraPath = sdcardPath + "DCIM/Camera/" ;
	public static String tmpPath =  sdcardPath +  "aiweixiao/school/"+ParentId+"/"+"tmp/";
	
	/**
	 * 创建文件时的文件类型标记：图片
	 */
	public static final int MEDIA_TYPE_IMAGE = 1;
	/**
	 * 创建文件时的文件类型标记：视频
	 */
	public static final int MEDIA_TYPE_VIDEO = 2;

	/**
	 * 获取文件输入流
	 * 
	 * @param path
	 *            文件路径
	 * @return
	 * @throws NoUri
	 */
	public static FileInputStream getInputStream(String path) throws NoUri {
		FileInputStream inputStream = null;
		// A null path throws NoUri, but a missing file is only logged, and the method then returns
		// null.
		if (path == null)
			throw new NoUri("图片路径不存在");
		try {
			inputStream = new FileInputStream(path);
		} catch (FileNotFoundException e) {
			Log.i("MyInfo", "无指定路径的文件：此处应该抛出异常，在UI捕获，做处理提示");
			e.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Create a file Uri for saving an image or video
	 */
	public static Uri getOutputMediaFileUri(int type) {
		// type must be MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO for getOutputMediaFile to give a file.
		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * 创建指定路径、指定文件名的文件
	 * 
	 * @param path
	 *            文件路径
	 * @return true if successfully ,or false
	 */
	public static boolean createFile(String path) {
		boolean flag = false;
		if (path != null) {
			File file = new File(path);
			// 先创建所有父级目录
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			// An existing file is left alone and the result stays false, so true means the file
			// was newly created by this call.
			if (!file.exists())
				try {
					flag = file.createNewFile();
				} catch (IOException e) {
					Log.i("MyInfo", "创建指定文件失败:" + e.getMessage());
				}
		}
		return flag;
	}

	/**
	 * Create a File for saving an image or video
	 */
	public static File getOutputMediaFile(int type) {
		// 获取指定路径
		File mediaStorageDir = new File(appPath, "photo");
		// 如果SD卡已挂载,首先创建目录
		if (Environment.MEDIA_MOUNTED.equals(sdcardState))
			if (!mediaStorageDir.exists())
				mediaStorageDir.mkdirs();

		// The timestamp is only to the second, so two calls within one second give the same file
		// name.
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File mediaFile;
		if (type == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + ParentId + "_" + timeStamp + ".jpg");
		} else if (type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + ParentId + "_" + timeStamp + ".MP4");
		} else {
			// Any type other than image or video yields null.
			return null;
		}

		return mediaFile;
	}

	/**
	 * 清空文件夹
	 * 
	 * @param dir
	 */
	public static void clearDir(String dir) {
		File delDir = new File(dir);
		if (delDir.exists() && delDir.isDirectory()) {
			File[] delFiles = delDir.listFiles();
			for (File delFile : delFiles) {
				// Subdirectories are emptied first, because File.delete() does not remove a
				// directory that still has entries.
				if (delFile.isDirectory())
					clearDir(delFile.getAbsolutePath());
				delFile.delete();
			}
		}
	}

	/**
	 * 获取指定目录的所有文件
	 * 
	 * @param dir
	 *            指定目录
	 * @return
	 * @throws NoFileInCustomDir
	 * @throws NoUri
	 */
	public static ArrayList<File> getAllFile(String dir) throws NoFileInCustomDir, NoUri {
		ArrayList<File> files = null;
		// A null dir skips everything and returns null instead of throwing.
		if (dir != null){
			File root = new File(dir);
			if(!root.exists() || !root.isDirectory()){
				throw new NoUri("指定路径不存在或者为文件路径非目录");
			}else{
				String[] filesName = root.list();
				if (filesName != null && filesName.length > 0) {
					files = new ArrayList<File>();
					// Each entry path is dir + "/" + name, so a dir already ending in "/" gives a
					// doubled separator.
					for (String name : filesName)
						files.add(new File(dir + "/" + name));
				}else{
					throw new NoFileInCustomDir("指定目录下，没有任何文件,请先拍照");
				}
			}
				
		}		
		return files;
	}

	/**
	 * 获取指定目录下，指定类型的文件
	 * 
	 * @param dir
	 *            指定目录
	 * @param type
	 *            指定文件类型(.后的字符)
	 * @return
	 * @throws NoFileInCustomDir
	 * @throws NoUri
	 */
	public static ArrayList<File> getCustomFile(String dir, String type) throws NoFileInCustomDir, NoUri {
		ArrayList<File> allFiles = getAllFile(dir);
		ArrayList<File> customFiles = new ArrayList<File>();
		for (int i = 0; i < allFiles.size(); i++) {
			File file = allFiles.get(i);
			// Matching is a plain suffix test: type "jpg" matches "a.jpg" and also "ajpg".
			// Subdirectories are always skipped.
			if (!file.isDirectory() && file.getName().endsWith(type))
				customFiles.add(file);
		}
		// Finding no match counts as an empty directory and throws the same NoFileInCustomDir.
		if (customFiles.size() <= 0) {
			throw new NoFileInCustomDir("指定目录下，没有任何文件,请先拍照");
		}
		return customFiles;
	}

	/**
	 * 获取指定目录下，指定类型的文件的路径
	 * 
	 * @param dir
	 *            指定目录
	 * @param type
	 *            指定文件类型(.后的字符)
	 * @return
	 * @throws NoFileInCustomDir
	 * @throws NoUri
	 */
	public static ArrayList<String> getCustomFilePath(String dir, String type) throws NoFileInCustomDir, NoUri {
		ArrayList<String> pathList = new ArrayList<String>();
		ArrayList<File> fileList = getCustomFile(dir, type);
		for (File file : fileList)
			pathList.add(file.getAbsolutePath());
		return pathList;
	}

	/**
	 * 验证指定目录下是否存在指定名称的文件
	 * 
	 * @param dir
	 *            指定目录
	 * @param filePath
	 *            指定目录下文件的绝对路径
	 * @return
	 * @throws NoFileInCustomDir
	 * @throws NoUri
	 */
	public static boolean isExist(String dir, String filePath) throws NoFileInCustomDir, NoUri {
		boolean flag = false;
		ArrayList<File> allFiles = getAllFile(dir);
		// File equality compares path strings, so filePath must be spelled exactly as dir + "/" +
		// name to be found.
		if (allFiles.contains(new File(filePath)))
			flag = true;
		return flag;
	}

	/**
	 * 取指定目录的所有图片文件的URI
	 * 
	 * @param dir
	 *            指定目录
	 * @return
	 * @throws NoFileInCustomDir
	 * @throws NoUri
	 */
	public static String[] getAllImages(String dir) throws NoFileInCustomDir, NoUri {
		ArrayList<File> allFiles = getAllFile(dir);
		// The array is sized to all entries, then cut to the images found: with 5 files of which 3
		// are images, 3 addresses are returned.
		String[] allImages = new String[allFiles.size()];
		int index = 0;
		for (File file : allFiles) {
			String absPath = file.getAbsolutePath();
			// The suffix test is case-sensitive, so "IMG.JPG" is not treated as an image.
			if (absPath.endsWith("jpg") || absPath.endsWith("png") || absPath.endsWith("bmp") || absPath.endsWith("jpeg")) {
				String imageUrl = ImageDownloader.Scheme.FILE.wrap(absPath);
				allImages[index] = imageUrl;

				ImageDownloader.Scheme.FILE.crop(imageUrl);
				index++;
			}
		}
		// Only the first index slots were filled; copying them drops the unused nulls at the end.
		String[] images = new String[index];
		System.arraycopy(allImages, 0, images, 0, index);
		return images;
	}

	/**
	 * 获取当前系统时间《调用系统相机返回时使用时间做名称》
	 * 
	 * @return 时间名称+绝对路径
	 */
	public static Uri getCurrentTimeImageName() {
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		// The name points into the camera directory, which this method does not create.
		String path = "file://"+cameraPath + timeStamp + ".jpg";
		Uri uri = Uri.parse(path);
		return uri;
	}

}
