/*
 * Posts the feedback form fields from the first map and delivers the server's reply message to the
 * caller's Handler. doInBackground reads the "message" field of the JSON response, and
 * onPostExecute puts it in msg.obj and sends it. A failed request or a reply that cannot be parsed
 * sends an empty string, and arg1 is never set here.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//提交意见反馈

public class SubmitFeedbackTask extends AsyncTask<HashMap<String, String>, Void, String>{

	private Context mContext;
	private Message msg;
	
	public SubmitFeedbackTask(Context context, Message msg) {
		this.mContext = context;
		this.msg = msg;
	}
	
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		InputStream inputStream = null;
		String jsonStr = null;
		// This local shadows the Message field, so inside doInBackground msg is the reply text,
		// while onPostExecute uses the field.
		String msg = "";
		try {
			inputStream = HttpUtils.doPost("http://pisapi.school.example:6201/school_pis/rest/pubws/feedback.json", params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}
		
		if (inputStream != null) {
			jsonStr = CommonUtil.convertStreamToString(inputStream);
			Log.e("MyInfo", "==========发送消息返回结果的jsonStr 发送通知:" + jsonStr);
		} else {
			System.out.println("输入流为null，不能将其转化为jsonStr");
		}
		
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				msg = jsonObject.getString("message");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Empty when no stream arrived, the body failed to parse, or "message" was missing.
		return msg;
	}

	@Override
	protected void onPostExecute(String result) {
		msg.obj = result;
		msg.sendToTarget();
		super.onPostExecute(result);
	}
}
