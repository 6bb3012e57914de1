/*
 * Fetches, off the UI thread, the class advisers and their assistants for the query in the first
 * parameter map, and hands them to the sending screen. doInBackground does an HTTP GET, turns the
 * response stream into text, parses the JSON "result" array and builds one TeacherInfo for each
 * entry that has an adviser. onPostExecute then passes a non-empty list to the activity's changeUi
 * or shows a failure toast. A network or parse failure gives an empty list, so the toast covers
 * those cases too.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.activity.SendMessageActivity;
import com.rentavel.model.TeacherInfo;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//获取教师列表

public class GetTeacherInfoTask extends AsyncTask<HashMap<String, String>, Void, ArrayList<TeacherInfo>>{

	/**
	 * Activity that receives the result on the UI thread; it is kept for the task's whole
	 * lifetime.
	 */
	private SendMessageActivity sendMessageActivity;
	
	public GetTeacherInfoTask(SendMessageActivity sendMessageActivity) {
		this.sendMessageActivity = sendMessageActivity;
	}
	
	
	
	@Override
	protected ArrayList<TeacherInfo> doInBackground(
			HashMap<String, String>... params) {
		ArrayList<TeacherInfo> listTeacher = new ArrayList<TeacherInfo>();
		
		InputStream inputStream = null;
		String jsonStr = null;
		try {
			// Only params[0] is used; any further maps passed to execute are ignored.
			inputStream = HttpUtils2.doGet("http://pisapi.school.example:6201/school_pis/rest/student/getTeacher.json", params[0]);
		} catch (IOException e) {
			System.out.println("获取输入流失败");
			e.printStackTrace();
		}
		
		if (inputStream != null) {
			jsonStr = CommonUtil.convertStreamToString(inputStream);
			Log.e("MyInfo", "==========获取到的班主任及助理内容为："+jsonStr);
		} else {
			System.out.println("输入流为null，无法转化为josnStr");
		}
		
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// The "result" value is read as a string and parsed again, so it must hold a JSON
				// array in text form.
				JSONArray jsonArr = new JSONArray(jsonObject.getString("result"));
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject obj = (JSONObject) jsonArr.get(i);
					// Entries with no adviser key, or whose adviser is the literal text "null",
					// are skipped. Kept entries must also carry assistant fields: a missing one
					// throws, which ends the whole loop and keeps only the entries added before
					// it.
					if (!obj.has("adviserName") || obj.getString("adviserName").equals("null")) {
						//如果小孩没有班主任，直接结束，查找下一个
						continue;
					} else {
						String assistantId = obj.getString("assistantId");
						String assistantName = obj.getString("assistantName");
						String masterId = obj.getString("adviserId");
						String masterName = obj.getString("adviserName");
						TeacherInfo teacherInfo = new TeacherInfo(masterId, masterName, assistantId, assistantName);
						Log.i("MyInfo", "===========TeacherInfo为------------" + teacherInfo.toString());
						listTeacher.add(teacherInfo);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listTeacher;
	}

	@Override
	protected void onPostExecute(ArrayList<TeacherInfo> result) {
		// An empty list can mean a failed request, bad JSON or no child with an adviser, and all
		// three give the same toast.
		if (result != null && result.size() != 0) {
			sendMessageActivity.changeUi(result);
		} else {
			sendMessageActivity.toastHint("获取教师列表失败，请检查网络设置");
		}
	}
}
