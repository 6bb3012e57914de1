/*
 * Fetches the school list by GET to Const.url_getSchoolList and parses a JSON reply holding a code
 * and a result array into School objects. onPreExecute shows a progress dialog and onPostExecute
 * hides it. onPostExecute then fills the caller's Message: arg1 is 1 on success and 0 otherwise,
 * and obj is the list. It must be executed with at least one map, since params[0] is read.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.School;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;
import com.rentavel.utils.ProgressUtil;
import com.galhttprequest.GalHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSchoolListTask extends AsyncTask<HashMap<String, String>, Void, ArrayList<School>> {
	
	private static final String TAG = "GetSchoolListTask";
	public static final boolean SHOW_LOG = false;
	private Context mContext;
	private GalHttpRequest request;
	private Message msg;
	/**
	 * Collects parsed schools and is always what msg.obj receives; after a mid-loop parse error it
	 * may hold some entries, so callers must check arg1 first.
	 */
	private ArrayList<School> list = new ArrayList<School>();
	private String retStr;
	/**
	 * 1 means success and 0 failure; it starts at 0, so every early return reports failure.
	 */
	private int mIfSuccess = 0;

	
	
	public GetSchoolListTask(Context context,Message msg) {
		this.mContext = context;
		this.msg = msg;
	}

	@Override
	protected ArrayList<School> doInBackground(HashMap<String, String>... params) {
		InputStream inputStream = null;
		String jsonStr = null;
		try {
			inputStream = HttpUtils2.doGet(Const.url_getSchoolList, params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}

		// A failed request leaves inputStream null, so jsonStr stays null and the check below
		// returns with failure.
		if (inputStream != null) {
			jsonStr = CommonUtil.convertStreamToString(inputStream);
			Log.e("MyInfo", "========学校列表--返回结果的jsonStr:" + jsonStr);
		} else {
			System.out.println("========输入流为null，不能将其转化为jsonStr");
		}
		if (jsonStr == null) {
			mIfSuccess = 0;
			return null;
		}
		JSONArray jsonArr;
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			int code = jsonObject.getInt("code");
			// Only code 0 counts as success; any other code returns null with mIfSuccess 0.
			if (code == 0) {
				//成功
				jsonArr = new JSONArray(jsonObject.getString("result"));
				// Set before the loop; a JSONException inside the loop resets it to 0.
				mIfSuccess = 1;
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject jobj = (JSONObject) jsonArr.get(i);
					School school = new School();
					school.setId(jobj.getInt("id"));
					school.setName(jobj.getString("name"));
					list.add(school);
				}
			} else {
				mIfSuccess = 0;
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			mIfSuccess = 0;
			return null;
		}
		return list;
	}

	@Override
	protected void onPostExecute(ArrayList<School> result) {
		super.onPostExecute(result);
		
		// Runs on the UI thread, so the dialog opened in onPreExecute can be closed here.
		ProgressUtil.hide();
		msg.arg1 = mIfSuccess;
		// The list field is sent rather than the result argument, so obj is non-null even after a
		// failure.
		msg.obj = list;
		msg.sendToTarget();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		ProgressUtil.show(mContext, R.string.login_getschools);
	}
}
