/*
 * Removes a notice by sending the caller's parameters as a GET to the notice removal endpoint and
 * tells the notification screen whether it worked. doInBackground maps the JSON reply onto a
 * DeleteNoticeInfo using the shared Gson instance in CommonUtil. onPostExecute then calls
 * deleteNotice on the UI thread.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonParseException;
import com.rentavel.activity.NotificationActivity;
import com.rentavel.model.DeleteNoticeInfo;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DeleteNoticeTask extends AsyncTask<HashMap<String, String>, Void, DeleteNoticeInfo>{

    /**
     * The screen that receives the outcome; it is held for the task's lifetime and called only
     * from onPostExecute.
     */
    private NotificationActivity notifyActivity;

    public DeleteNoticeTask(NotificationActivity notifyActivity) {
        this.notifyActivity = notifyActivity;
    }

    @Override
    protected DeleteNoticeInfo doInBackground(HashMap<String, String>... params) {
        // Stays null on any network or parse failure, and null is the only failure signal
        // onPostExecute receives.
        DeleteNoticeInfo deleteSchoolNoticeInfo = null;
        InputStream is = null;
        try {
            is = HttpUtils2.doGet("http://api.school.example:6201/school_pis/rest/notice/remove.json", params[0]);
        } catch (IOException e1) {
            Log.e("======", "获取---删除通知---输入流失败"+e1.getMessage());
            e1.printStackTrace();
        }
        String jsonStr = null;
        if (is != null) {
            jsonStr = CommonUtil.convertStreamToString(is);
            Log.e("MyInfo", "删除通知----的jsonStr串：" + jsonStr);
        } else {
            Log.e("======", "删除通知---输入流为null，无法转化为jsonStr");
        }
        if (jsonStr != null) {
            try {
                // an empty body gives null, an error page a JsonParseException: both a failed delete
                deleteSchoolNoticeInfo = CommonUtil.gson.fromJson(jsonStr, DeleteNoticeInfo.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
            Log.e("======", "删除通知---item解析后---"+deleteSchoolNoticeInfo);
        } else {
            Log.e("=======", "删除通知---item---jsonStr 为null，无法解析");
        }
        return deleteSchoolNoticeInfo;
    }

    @Override
    protected void onPostExecute(DeleteNoticeInfo result) {
        // Success needs both a parsed result and getOperateResult() equal to 0. Any other value,
        // or a null result, calls deleteNotice(0), so the screen sees only the flags 1 and 0.
        if (result != null && result.getOperateResult() == 0) {
            Log.e("MyInfo", "删除成功与否标志onPostExecute：" + result.code);
            //删除成功
            notifyActivity.deleteNotice(1);
        } else {
            notifyActivity.deleteNotice(0);
        }
    }

}
