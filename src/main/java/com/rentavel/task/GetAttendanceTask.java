/*
 * Fetches one page of attendance records with a GET to Const.url_getAttendance and shows a
 * progress indicator while the request runs. The page number comes from the "cp" entry of the
 * caller's map, and the reply's page.totalPage decides whether any rows are read. Each element of
 * the "result" array becomes an Attendance with a pass time and a pass type. onPostExecute puts
 * the list in obj and mIfSuccess in arg1, dispatches the message and hides the indicator.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Attendance;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;
import com.rentavel.utils.ProgressUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取考勤 ********
 */
public class GetAttendanceTask extends AsyncTask<HashMap<String, String>, Void, ArrayList<Attendance>> {
    private Context mContext;
    private Message msg;
    public static final boolean SHOW_LOG = true;
    private static final String TAG = "GetNoticeTask";
    private int mIfSuccess = 0;
    /**
     * The page being requested. params must carry "cp" as a decimal integer, because
     * Integer.parseInt throws on a missing or non-numeric value before any request is made.
     */
    private int cp;
    private String retStr;

    public GetAttendanceTask(Context con, Message message) {
        mContext = con;
        msg = message;
    }

    @Override
    protected ArrayList<Attendance> doInBackground(HashMap<String, String>... params) {
        cp = Integer.parseInt(params[0].get("cp"));
        InputStream is = null;
        try {
            is = HttpUtils2.doGet(Const.url_getAttendance, params[0]);
        } catch (IOException e1) {
            System.out.println("获取输入流失败");
            e1.printStackTrace();
        }
        String jsonStr = null;
        if (is != null) {
            jsonStr = CommonUtil.convertStreamToString(is);
            Log.e("MyInfo", "========考勤----返回结果的jsonStr Attendence:" + jsonStr);
        } else {
            System.out.println("========输入流为null，不能将其转化为jsonStr");
        }
        Log.e(TAG, "attendance result is " + jsonStr);
        // Always a non-null list, so the caller gets an empty list rather than null when nothing
        // is fetched.
        ArrayList<Attendance> list = new ArrayList<Attendance>();
        //解析json对象
        if (jsonStr != null && jsonStr.length() > 0) {
            mIfSuccess = 1;
            try {
                JSONObject json = new JSONObject(jsonStr);
                int totalPage = Integer.parseInt(json.getJSONObject("page").getString("totalPage"));
                // A request past the last page returns no rows but still counts as success. With
                // cp 3 and totalPage 2, the caller gets an empty list with arg1 1.
                if (cp <= totalPage) {
                    JSONArray jsonArr = new JSONArray(json.getString("result"));
                    for (int i = 0; i < jsonArr.length(); i++) {

                        Attendance att = new Attendance();
                        JSONObject obj = (JSONObject) jsonArr.get(i);
                        // isNull is true for a missing key as well as a JSON null, and both leave
                        // crossTime at its default. Otherwise the string is parsed as a long and
                        // formatted by CommonUtil.dateToYMDHMS.
                        if (!obj.isNull("fencePassTime")) {
                            att.crossTime = CommonUtil.dateToYMDHMS(Long.parseLong(obj
                                    .getString("fencePassTime")));
                        }
                        // getInt throws when fencePassType is missing. That sets mIfSuccess to 0
                        // but keeps the rows already added, so the caller can receive a partial
                        // list flagged as a failure.
                        att.crossType = obj.getInt("fencePassType");
                        list.add(att);
                    }
                }
            } catch (JSONException e) {
                mIfSuccess = 0;
                e.printStackTrace();
            }
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<Attendance> result) {
        super.onPostExecute(result);
        msg.arg1 = mIfSuccess;
        msg.obj = result;

        msg.sendToTarget();
        ProgressUtil.hide();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressUtil.show(mContext, R.string.att_get);
    }
}
