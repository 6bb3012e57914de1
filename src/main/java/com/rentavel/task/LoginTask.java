/*
 * Posts username, password and type to Const.url_login off the UI thread, parses the JSON reply
 * into a LoginResult with Gson, and delivers it as the caller's Message obj. A progress dialog
 * spans the request. Any I/O or parse failure leaves obj null, so the handler must treat null as
 * failure.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Login;
import com.rentavel.model.LoginResult;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils;
import com.rentavel.utils.ProgressUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/** 登录 ********/
public class LoginTask extends AsyncTask<Login, Void, LoginResult> {
	private static final String TAG = "LoginTask";
	private Context mContext;
	private Message msg;

	public LoginTask(Context context, Message msg) {
		mContext = context;
		this.msg = msg;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressUtil.show(mContext, R.string.login_progress);
	}

	@Override
	protected LoginResult doInBackground(Login... params) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", params[0].getUsername());
		map.put("password", params[0].getPassword());
		// Type travels as decimal text, so a type of 2 is sent as "2".
		map.put("type", String.valueOf(params[0].getType()));
		try {
			InputStream is = HttpUtils.doPost(Const.url_login, map);
			String jsonStr = CommonUtil.convertStreamToString(is);
			Log.e(TAG, "========登录--返回结果的jsonStr:" + jsonStr);
			// If the reply could not be read, jsonStr is null and Gson returns null for it.
			return CommonUtil.gson.fromJson(jsonStr, LoginResult.class);
		} catch (IOException e) {
			Log.e(TAG, "=======登录===获取输入流失败" + e.getMessage());
		} catch (RuntimeException e) {
			Log.e(TAG, "=======登录===解析失败" + e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		super.onPostExecute(result);
		ProgressUtil.hide();
		msg.obj = result;
		msg.sendToTarget();
	}
}
