/*
 * Fetches one notice's detail in the background and turns the first-level "result" array into an
 * ImageDetails with content text and per-image large, small and local paths. It gives the result
 * to NotifyContentActivity.refreshView on the UI thread. On a failed request or bad JSON the
 * activity still gets an ImageDetails, which may be empty.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.activity.NotifyContentActivity;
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

public class GetNotifyContentTask extends
		AsyncTask<HashMap<String, String>, Void, ImageDetails> {

	/**
	 * Called from onPostExecute, so it must outlive the task.
	 */
	private NotifyContentActivity notifyContentActivity;

	public GetNotifyContentTask(NotifyContentActivity notifyContentActivity) {// 构造函数
		this.notifyContentActivity = notifyContentActivity;
	}

	@Override
	protected ImageDetails doInBackground(HashMap<String, String>... params) {

		// Created up front so refreshView never receives null.
		ImageDetails imageDetails = new ImageDetails();
		InputStream is = null;
		// On IOException the message is logged and is stays null, which skips all parsing.
		try {
			is = HttpUtils2.doGet(
					"http://pisapi.school.example:6201/school_pis/rest/notice/get.json",
					params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
			Log.e("GetNotifyContentTask", "error--------" + e.getMessage());
		}
		String jsonStr = null;
		if (is != null) {
			jsonStr = CommonUtil.convertStreamToString(is);
			Log.e("MyInfo", "获取到的通知具体内容：" + jsonStr);
		} else {
			System.out.println("输入流为null，无法转化为jsonStr");
		}
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// "result" is fetched as a string and parsed again into an array.
				JSONArray jsonArray = new JSONArray(jsonObject
						.getString("result"));
				if (jsonArray != null && jsonArray.length() > 0) {
					// The paths and content are replaced on every pass, so the object ends with
					// the last entry's data.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = (JSONObject) jsonArray.get(i);
						String content = obj.getString("content");
						// ["x.jpg","y.jpg"] becomes x.jpg,y.jpg after removing brackets and
						// quotes, then CommonUtil.getImageName returns it as an array.
						String largeUrl = obj.getString("bigImageList")
								.replace("[", "").replace("]", "").replace("\"",
										"");

						String smallUrl = obj.getString("smallImageList")
								.replace("[", "").replace("]", "").replace("\"",
										"");
						String[] largeUrls = CommonUtil.getImageName(largeUrl);
						String[] smallUrls = CommonUtil.getImageName(smallUrl);
						ArrayList<ImagePath> imagePathList = new ArrayList<ImagePath>();
						// Iterates over the large names and reads smallUrls at the same index,
						// which assumes both lists match in length and order.
						for (int j = 0; j < largeUrls.length; j++) {
							ImagePath imagePath = new ImagePath();
							imagePath.setPosition(j);
							// An entry equal to "shibai" or an empty name gives both URLs the
							// "shibai" marker.
							if (largeUrls[j].equals("shibai")
									|| largeUrls[j] == null
									|| largeUrls[j].equals("")) {
								imagePath.setLargeUrl("shibai");
								imagePath.setSmallUrl("shibai");
							} else {
								if (largeUrls[j].contains("http")) {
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
							// The local path under IOUtils.largeImage is built from the large name
							// for every entry, marker entries too.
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
		// Returned when there is no body, the array is empty or parsing threw; after a throw,
		// earlier entries' data may remain.
		return imageDetails;
	}

	@Override
	protected void onPostExecute(ImageDetails result) {
		notifyContentActivity.refreshView(result);
	}

}
