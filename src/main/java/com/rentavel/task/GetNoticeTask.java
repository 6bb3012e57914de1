/*
 * Fetches one page of notices from Const.url_getNotice while a progress dialog is shown, and
 * parses each JSON entry into a Notify. The list goes back to the caller through its Message, with
 * obj holding the list and arg1 holding 1 for a parsed response or 0 for no response or bad JSON.
 * onPreExecute, doInBackground and onPostExecute run in that order and share mIfSuccess and cp as
 * fields.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Notify;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.DateUtils;
import com.rentavel.utils.HttpUtils2;
import com.rentavel.utils.ProgressUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNoticeTask extends
		AsyncTask<HashMap<String, String>, Void, ArrayList<Notify>> {
	public static final boolean SHOW_LOG = true;
	private static final String TAG = "GetNoticeTask";
	/**
	 * 0 until a non-empty response arrives, and reset to 0 by a JSONException.
	 */
	private int mIfSuccess = 0;
	private Context mContext;
	private int cp;// 当前页
	private Message msg;

	public GetNoticeTask(Context con, Message message) {
		this.mContext = con;
		this.msg = message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressUtil.show(mContext, R.string.notify_get);
	}

	@Override
	protected ArrayList<Notify> doInBackground(HashMap<String, String>... params) {
		// "cp" must be present and numeric, or NumberFormatException ends the task before the
		// request.
		cp = Integer.parseInt(params[0].get("cp"));

		ArrayList<Notify> list = new ArrayList<Notify>();

		InputStream is = null;
		try {
			is = HttpUtils2.doGet(Const.url_getNotice, params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}
		String jsonStr = null;
		if (is != null) {
			jsonStr = CommonUtil.convertStreamToString(is);
			Log.e("MyInfo", "========发送消息返回结果的jsonStr:" + jsonStr);
		} else {
			System.out.println("========输入流为null，不能将其转化为jsonStr");
		}
		// Logged even when the request failed and jsonStr is null.
		Log.e(TAG, "==============get notice result is " + jsonStr);
		if (jsonStr != null && jsonStr.length() > 0) {
			// A non-empty body counts as success until the parse below throws.
			mIfSuccess = 1;

			try {
				// Parsed once and reused for both "page" and "result".
				JSONObject json=new JSONObject(jsonStr);

				int totalPage = Integer.parseInt(json.getJSONObject("page").getString("totalPage"));
				// Pages after totalPage give an empty list while mIfSuccess stays 1.
				if (cp <= totalPage) {

					JSONArray jsonArr = new JSONArray(json.getString("result"));

					for (int i = 0; i < jsonArr.length(); i++) {
						Notify notify = new Notify();
						JSONObject obj = (JSONObject) jsonArr.get(i);
						// createTime is logged only when the notice has it.
						if (obj.has("createTime"))
							Log.e(
									"========",
									"=========Time======="
											+ DateUtils.getStrTime(obj
													.getString("createTime"),
													"yyyy-MM-dd HH:mm:ss"));
						// createTime text is parsed as a long and formatted by
						// CommonUtil.dateToYMDHMS; it is the only optional field.
						if (obj.has("createTime")) {
							notify.setCreateTime(CommonUtil
									.dateToYMDHMS(Long.parseLong(obj
											.getString("createTime"))));
						}
						// Each of the following keys is required; a missing key or wrong type
						// throws JSONException, so arg1 becomes 0 while the list keeps the notices
						// added before it.
						notify.setReadFlag(obj.getBoolean("readFlag"));
						notify.setTitle(obj.getString("title"));
						notify.setImageFlag(obj.getBoolean("imageFlag"));
						notify.setSender(obj.getString("senderName"));
						notify.setId(obj.getInt("id"));
						notify.setNoticeId(obj.getInt("noticeId"));
						notify.setSenderId(obj.getInt("sender"));
						// Both image lists are stored as raw JSON text and are not split into URLs
						// here.
						notify.setBigImageList(obj.getString("bigImageList"));
						notify.setContent(obj.getString("content"));
						notify.setReceiver(obj.getString("receiver"));
						notify.setSchoolId(obj.getInt("schoolId"));
						notify.setSenderType(obj.getInt("senderType"));
						notify.setSmallImageList(obj
								.getString("smallImageList"));

						Log.e("=========", "==========notify get======="
								+ notify.toString());
						list.add(notify);
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
				mIfSuccess = 0;
			}
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<Notify> result) {
		super.onPostExecute(result);
		// The handler reads arg1 as the success flag and obj as the list, which is never null.
		msg.arg1 = mIfSuccess;
		msg.obj = result;
		msg.sendToTarget();
		ProgressUtil.hide();
	}

}
