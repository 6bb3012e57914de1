/*
 * Fetches one page of the homework list from the URL given by the caller, with a progress dialog
 * shown from onPreExecute until onPostExecute. The JSON entries are parsed into Homework objects
 * and sent back through the caller's Message, with the success flag in arg1 and the list in obj.
 * The flag is a field written on the background thread and read on the UI thread once
 * doInBackground has returned.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.model.Homework;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;
import com.rentavel.utils.ProgressUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestHomeworkTask extends
		AsyncTask<HashMap<String, String>, Void, ArrayList<Homework>> {
	public static final boolean SHOW_LOG = true;
	private static final String TAG = "GetLatestHomeworkTask";
	/**
	 * Becomes 1 once a non-empty response arrives; a JSONException sets it back to 0.
	 */
	private int mIfSuccess = 0;
	private Context mContext;
	private Message msg;
	private String url;
	/**
	 * Page number from the "cp" parameter; a missing or non-numeric value throws
	 * NumberFormatException before any request is made.
	 */
	private int cp;

	public GetLatestHomeworkTask(Context con, Message message, String url) {
		this.mContext = con;
		this.msg = message;
		this.url = url;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressUtil.show(mContext, R.string.homework_wait);
	}

	@Override
	protected ArrayList<Homework> doInBackground(
			HashMap<String, String>... params) {

		cp = Integer.parseInt(params[0].get("cp"));
		InputStream is = null;
		try {
			is = HttpUtils2.doGet(url, params[0]);

		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}

		String jsonStr = null;
		if (is != null) {
			jsonStr = CommonUtil.convertStreamToString(is);
			Log.e("MyInfo", "========作业列表---------返回结果的jsonStr homewrok:"
					+ jsonStr);
		} else {
			System.out.println("========输入流为null，不能将其转化为jsonStr");
		}

		ArrayList<Homework> list = new ArrayList<Homework>();
		if (jsonStr != null && jsonStr.length() > 0) {
			// Set before parsing, so any non-empty body counts as success unless the JSON fails.
			mIfSuccess = 1;

			try {
				int totalPage = Integer.parseInt(new JSONObject(jsonStr)
						.getJSONObject("page").getString("totalPage"));

				// With cp 3 and totalPage 2, for example, the result array is skipped and the list
				// stays empty.
				if (cp <= totalPage) {

					JSONArray jsonArr = new JSONArray(new JSONObject(jsonStr)
							.getString("result"));
					for (int i = 0; i < jsonArr.length(); i++) {
						Homework homework = new Homework();
						JSONObject obj = (JSONObject) jsonArr.get(i);
						// createTime is optional; its text is parsed as a long and formatted by
						// CommonUtil.dateToYMDHMS.
						if (obj.has("createTime")) {
							homework.setCreateDate(CommonUtil.dateToYMDHMS(Long
									.parseLong(obj.getString("createTime"))));
						}
						// id, imageFlag and title are required; a missing one throws
						// JSONException, so arg1 is 0 while the list keeps the entries added
						// before it.
						homework.setId(obj.getInt("id"));
						homework.setImageFlag(obj.getBoolean("imageFlag"));
						if (obj.has("courseName")) {
							homework.setSubjectName(obj.getString("courseName"));
						}
						homework.setTitle(obj.getString("title"));
						Log
								.e(
										"---------",
										"-----------------------------------------------------------------------"
												+ homework.toString());
						list.add(homework);
					}
				}
			} catch (JSONException e) {
				mIfSuccess = 0;
				e.printStackTrace();
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Homework> result) {
		super.onPostExecute(result);
		// A Message can be sent only once, so every task run needs a fresh one. arg1 is 0 when
		// there was no response or parsing failed.
		msg.arg1 = mIfSuccess;
		msg.obj = result;
		msg.sendToTarget();
		// The dialog is hidden only after the message has been sent.
		ProgressUtil.hide();
	}

}
