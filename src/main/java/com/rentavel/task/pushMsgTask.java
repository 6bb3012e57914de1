/*
 * Posts push-message parameters from the first map and returns the server's code and message to
 * the caller's Handler. The code is kept in a field set during doInBackground, and the message is
 * the task result. onPostExecute puts them in arg1 and obj and sends the Message.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.consts.Const;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

//推送消息

public class pushMsgTask extends AsyncTask<HashMap<String, String>, Void, String> {

	private Message msg;
	/**
	 * The Handler sees -1 when no reply arrives, the body is empty, or "code" cannot be read.
	 */
	private int code = -1;
	public pushMsgTask(Message msg ) {
		this.msg = msg;
	}

	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		InputStream inputStream = null;
		String jsonStr = null;
		String result = "";
		try {
			inputStream = HttpUtils.doPost(Const.PUSH_MSG, params[0]);
		} catch (IOException e) {
			Log.e("========","=======推送消息=======获取输入流失败");
			e.printStackTrace();
		}

		if (inputStream != null) {
			jsonStr = CommonUtil.convertStreamToString(inputStream);
			Log.e("MyInfo", "==========推送===消息返回结果的jsonStr 发送通知:" + jsonStr);
		} else {
			Log.e("=======","========推送消息=======输入流为null，不能将其转化为jsonStr");
		}
		
		// An empty body is skipped before parsing, so it leaves code at -1 instead of raising a
		// parse error.
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				code = jsonObject.getInt("code");
				// If "message" is missing, code is already set from the reply but result stays
				// empty.
				result = jsonObject.getString("message");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		msg.arg1 = code;
		msg.obj = result;
		msg.sendToTarget();
		super.onPostExecute(result);
	}
}
