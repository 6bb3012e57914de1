/*
 * Requests a verification code with the parameters in the first map through an HTTP GET. It then
 * passes the server's numeric code and message to the caller's Handler through the Message set at
 * construction. The code is kept in a field written by doInBackground and read in onPostExecute,
 * while the message text is the task result.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.consts.Const;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SendAuthCodeTask extends AsyncTask<HashMap<String, String>, Void, String>{

	private Context mContext;
	private Message msg;

	/**
	 * Set to 1 when a response stream arrives, and back to 0 when no stream arrives or the JSON
	 * fails to parse.
	 */
	private int isSuccess = 0;
	/**
	 * Starts at 1, so a failed request sends arg1 = 1 with an empty message unless the server's
	 * code was parsed.
	 */
	private int code = 1;
	
	
	public SendAuthCodeTask(Context context, Message msg) {
		this.mContext = context;
		this.msg = msg;
	}
	
	@Override
	protected String doInBackground(HashMap<String, String>... params) {
		String jsonStr = null;
		String result = "";

		InputStream inputStream = null;
		try {
			inputStream = HttpUtils2.doGet(Const.url_sendVerifyCode, params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}

		if (inputStream != null) {
			isSuccess = 1;

			jsonStr = CommonUtil.convertStreamToString(inputStream);
			Log.e("MyInfo", "========发送验证码---返回结果的jsonStr:" + jsonStr);
		} else {
			System.out.println("========输入流为null，不能将其转化为jsonStr");
			isSuccess = 0;
		}

		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				result = jsonObject.getString("message");
				// "message" is read first; if it throws, code is never read and keeps 1.
				code = jsonObject.getInt("code");
			} catch (JSONException e) {
				e.printStackTrace();
				isSuccess = 0;
			}
		}

		Log.e("==========", "==============get VerifyCode result is " + jsonStr);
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
