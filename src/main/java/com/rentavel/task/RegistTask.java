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
		BasicNameValuePair basicNameValuePair = new BasicNameValuePair("username", regist[0].getUsername());
		BasicNameValuePair basicNameValuePair1 = new BasicNameValuePair("password", regist[0].getPassword());
		BasicNameValuePair basicNameValuePair2 = new BasicNameValuePair("type", "1001");
		BasicNameValuePair basicNameValuePair3 = new BasicNameValuePair("telephone", String.valueOf(regist[0].getParentDTOphoneNum()));
		BasicNameValuePair basicNameValuePair4 = new BasicNameValuePair("verifyCode", String.valueOf(regist[0].getVerifyCode()));
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(basicNameValuePair);
		list.add(basicNameValuePair1);
		list.add(basicNameValuePair2);
		list.add(basicNameValuePair3);
		list.add(basicNameValuePair4);
		//执行网络请求
		retStr = new HttpUtils(context).executeRequest("http://pisapi.school.example:6201/school_pis/rest/auth/register.json", list);
		Log.e(TAG, "=========regist result is " + retStr);
		if (retStr != null && retStr.length() != 0 &&!retStr.equals("null")) {
			try {
				JSONObject jsonObject = new JSONObject(retStr);
				mIfSuccess = jsonObject.getInt("code");
				msg = jsonObject.getString("message");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return mIfSuccess;
		}
		return 0;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		message.arg1 = mIfSuccess;
		message.obj = msg;
		message.sendToTarget();
		ProgressUtil.hide();
	}
}
