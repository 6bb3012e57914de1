/*
 * Registers an account. It shows a progress dialog, then posts the username, password, phone
 * number and verification code from the first Regist. It reports the server's code and message
 * back through the Message given to the constructor. The outcome goes through fields set in
 * doInBackground and read in onPostExecute, not through the returned Integer. The Handler reads
 * arg1 as the code and obj as the text, and the dialog is hidden after the message is sent.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.model.Regist;
import com.rentavel.utils.HttpUtils;
import com.rentavel.utils.ProgressUtil;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistTask extends AsyncTask<Regist, Void, Integer>{

	public static final String TAG = "RegistTask";
	private Context context;
	private Message message;
	private String retStr;
	private String msg;		//信息
	/**
	 * Server code; it stays 0 when the reply is missing, empty, the text "null", or lacks "code".
	 */
	private int mIfSuccess;
	private GalHttpRequest request;
	
	public RegistTask(Context c,Message msg) {
		context = c;
		message = msg;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ProgressUtil.show(context, R.string.regist_wait);
	}
	
	@Override
	protected Integer doInBackground(Regist... regist) {
		//请求参数封装
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("username", regist[0].getUsername()));
		list.add(new BasicNameValuePair("password", regist[0].getPassword()));
		// Fixed account type sent with every registration.
		list.add(new BasicNameValuePair("type", "1001"));
		list.add(new BasicNameValuePair("telephone", String.valueOf(regist[0].getParentDTOphoneNum())));
		list.add(new BasicNameValuePair("verifyCode", String.valueOf(regist[0].getVerifyCode())));
		//执行网络请求
		retStr = new HttpUtils(context).executeRequest("http://pisapi.school.example:6201/school_pis/rest/auth/register.json", list);
		Log.e(TAG, "=========regist result is " + retStr);
		// Null, empty or literal "null" replies skip parsing, and the task returns 0.
		if (retStr != null && retStr.length() != 0 &&!retStr.equals("null")) {
			try {
				JSONObject jsonObject = new JSONObject(retStr);
				mIfSuccess = jsonObject.getInt("code");
				msg = jsonObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If getInt succeeded but getString threw, the code is kept and msg stays null.
			return mIfSuccess;
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Uses the field rather than result; on every path both hold the same value.
		message.arg1 = mIfSuccess;
		message.obj = msg;
		message.sendToTarget();
		ProgressUtil.hide();
	}
}
