/*
 * Fetches one homework's detail on a background thread, turns the JSON "result" array into an
 * ImageDetails holding the text content and a list of image paths, and passes it to
 * HomeWorkContentActivity.refreshView on the UI thread. For each image name it builds a remote
 * large URL, a small URL and a local file path under IOUtils.largeImage. Network and parse
 * failures are not reported apart from success. The activity then gets an ImageDetails that may
 * have no content or paths set.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.activity.HomeWorkContentActivity;
import com.rentavel.model.ImageDetails;
import com.rentavel.model.ImagePath;
import com.rentavel.utils.BitmapUtils;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;
import com.rentavel.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeworkContentTask extends
		AsyncTask<HashMap<String, String>, Void, ImageDetails> {

	/**
	 * Receives the result in onPostExecute, so it must still be usable when the task finishes.
	 */
	private HomeWorkContentActivity homeWorkContentActivity;

	public GetHomeworkContentTask(HomeWorkContentActivity homeWorkContentActivity) {// 构造函数
		this.homeWorkContentActivity = homeWorkContentActivity;
	}

	@Override
	protected ImageDetails doInBackground(HashMap<String, String>... params) {

		// Created before the request so every path returns a non-null object, including a failed
		// request or bad JSON.
		ImageDetails imageDetails = new ImageDetails();
		InputStream is = null;
		// params[0] holds the query parameters; an IOException leaves is null, and parsing is then
		// skipped.
		try {
			is = HttpUtils2
					.doGet(
							"http://pisapi.school.example:6201/school_pis/rest/homework/getDetail.json",
							params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}
		String jsonStr = null;
		if (is != null) {
			jsonStr = CommonUtil.convertStreamToString(is);
			Log.e("MyInfo", "获取到的作业具体内容：" + jsonStr);
		} else {
			System.out.println("输入流为null，无法转化为jsonStr");
		}
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// "result" is read as text and parsed again as an array.
				JSONArray jsonArray = new JSONArray(jsonObject
						.getString("result"));
				if (jsonArray != null && jsonArray.length() > 0) {
					// Each entry replaces the paths and content set at the end of the loop body,
					// so with several entries only the last one is kept.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						String content = obj.getString("content");
						// Brackets and quotes are stripped from the list text, e.g.
						// ["a.jpg","b.jpg"] becomes a.jpg,b.jpg, before CommonUtil.getImageName
						// builds the array.
						String largeUrl = obj.getString("bigImageList")
								.replace("[", "").replace("]", "").replace("\"",
										"");
						String smallUrl = obj.getString("smallImageList")
								.replace("[", "").replace("]", "").replace("\"",
										"");
						String[] largeUrls = CommonUtil.getImageName(largeUrl);
						String[] smallUrls = CommonUtil.getImageName(smallUrl);
						ArrayList<ImagePath> imagePathList = new ArrayList<ImagePath>();
						// The small-image array is read with the same index j, so both lists are
						// expected to be in the same order.
						for (int j = 0; j < largeUrls.length; j++) {
							ImagePath imagePath = new ImagePath();
							imagePath.setPosition(j);
							// The "shibai" marker or an empty name puts the marker in both URLs in
							// place of an address.
							if (largeUrls[j].equals("shibai")
									|| largeUrls[j] == null
									|| largeUrls[j].equals("")) {
								imagePath.setLargeUrl("shibai");
								imagePath.setSmallUrl("shibai");
							} else {
								if (largeUrls[j].contains("http")) {
									// Single backslashes are removed, e.g. a\/b.jpg becomes
									// a/b.jpg.
									imagePath.setLargeUrl(largeUrls[j]
											.replace("\\", ""));
									imagePath.setSmallUrl(smallUrls[j].replace(
											"\\", ""));
								} else {
									// relative paths are resolved against the image server
									imagePath.setLargeUrl("http://pisapi.school.example:6201/school_industry_jxhd/"+largeUrls[j]
											.replace("\\", ""));
									imagePath.setSmallUrl("http://pisapi.school.example:6201/school_industry_jxhd/"+smallUrls[j]
											.replace("\\", ""));
								}

							}
							// The local path is set for every image, marker entries included, from
							// the large image's name.
							imagePath.setNativePath(IOUtils.largeImage
									+ BitmapUtils.getImageName(largeUrls[j]
											.replace("\\", "")));
							imagePathList.add(imagePath);

						}
						imageDetails.setImagePaths(imagePathList);
						imageDetails.setContent(content);
					}
					return imageDetails;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached with no response, an empty array or a JSONException; after an exception the
		// object may still hold data from entries parsed before it.
		return imageDetails;
	}

	@Override
	protected void onPostExecute(ImageDetails result) {
		homeWorkContentActivity.refreshView(result);
	}

}
