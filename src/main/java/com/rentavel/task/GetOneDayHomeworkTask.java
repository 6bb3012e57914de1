/*
 * Asks for one student's homework on one date through a synchronous GalHttpRequest on the
 * background thread, with a progress dialog shown meanwhile. The response is a bare JSON array
 * parsed into Homework objects. The list and a success flag go back through the caller's Message
 * in onPostExecute. The student id and date come from the constructor, not from execute
 * parameters.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.model.Homework;
import com.rentavel.utils.ProgressUtil;
import com.galhttprequest.GalHttpRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOneDayHomeworkTask extends
		AsyncTask<Void, Void, ArrayList<Homework>> {
	public static final boolean SHOW_LOG = true;
	private static final String TAG = "GetOneDayHomeworkTask";
	/**
	 * Set to 1 only after every entry in the array has parsed.
	 */
	private int mIfSuccess = 0;
	private Context mContext;
	private Message msg;
	private int mStudentId;
	private String mDate;
	private GalHttpRequest request;
	private String retStr;

	public GetOneDayHomeworkTask(Context con, Message message,
			int studentId, String date) {
		this.mContext = con;
		this.msg = message;
		mStudentId = studentId;
		mDate = date;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		ProgressUtil.show(mContext, R.string.homework_wait);
		
	}

	@Override
	protected ArrayList<Homework> doInBackground(Void... params) {
		// The id is sent as decimal text, e.g. 42 becomes "42".
		BasicNameValuePair studentIdPair = new BasicNameValuePair("studentId",mStudentId+"");
		BasicNameValuePair datePair = new BasicNameValuePair(
				"date", mDate);
		NameValuePair[] pairs = {studentIdPair, datePair};
		
		Log.e("GetOneDayHomeworkTask", "studentid="+mStudentId+" date="+mDate);
		request = GalHttpRequest
				.requestWithURL(
						mContext,
						"http://pisapi.school.example:6201/homework/homeworkAction_queryDayHomeworkByAndroid",
						pairs);

		 // Blocks the background thread until the response arrives; the body is also kept in the
		 // retStr field.
		 retStr = request.startSyncRequestString();
		Log.e(TAG, "get homework result is "+retStr);
		ArrayList<Homework> list = new ArrayList<Homework>();
		// A null or empty body leaves the flag at 0 and returns an empty list.
		if (retStr != null && retStr.length() > 0) {
			try {
				JSONArray jsonArr = new JSONArray(retStr);
				for (int i = 0; i < jsonArr.length(); i++) {
					Homework homework = new Homework();
					JSONObject obj = (JSONObject) jsonArr.get(i);
					// createDate is stored as the server sends it, with no timestamp conversion.
					homework.setCreateDate(
							obj.getString("createDate"));
					homework.setId(obj.getInt("id"));
					homework.setSubjectName(obj.getString("subjectName"));
					homework.setTitle(obj.getString("title"));
					homework.setImageFlag(obj.getBoolean("imageFlag"));
					list.add(homework);
				}
				// Set after the loop, so one bad entry leaves the flag at 0 while the entries
				// before it stay in the list.
				mIfSuccess = 1;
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
		// The Message is sent once, then the dialog is hidden.
		msg.arg1 = mIfSuccess;
		msg.obj = result;
		msg.sendToTarget();
		ProgressUtil.hide();
	}

}
