/*
 * Publishes a school notice by posting the caller's parameter map to the notice publish endpoint
 * on a background thread, then reports the outcome to the sending screen. doInBackground keeps
 * targetIds, title and content from the map in fields and reads the JSON reply's code and message
 * into a NoticeVerification. onPostExecute, which AsyncTask runs on the UI thread after the
 * background step, passes those fields on only when the send succeeded.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.util.Log;

import com.rentavel.activity.SendMessageActivity;
import com.rentavel.model.NoticeVerification;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSchoolMessageTask extends AsyncTask<HashMap<String, String>, Void, NoticeVerification> {

    private SendMessageActivity sendMessageActivity;
    /**
     * Filled in doInBackground and read in onPostExecute; AsyncTask runs the two in that order, so
     * the values are set before they are passed on.
     */
    private String targetIds, title, content;

    public AddSchoolMessageTask(SendMessageActivity sendMessageActivity) {
        this.sendMessageActivity = sendMessageActivity;
    }
    @Override
    protected NoticeVerification doInBackground(HashMap<String, String>... params) {
        // Stays null when the request, the stream or the JSON parse fails, and onPostExecute
        // treats null as a failed send.
        NoticeVerification noticeVerification = null;
        targetIds = params[0].get("targetIds");
        title = params[0].get("title");
        content = params[0].get("content");

        InputStream is = null;
        try {
            is = HttpUtils.doPost("http://api.school.example:6201/school_pis/rest/notice/publish.json", params[0]);
        } catch (IOException e) {
            System.out.println("获取输入流失败");
            e.printStackTrace();
        }
        String jsonStr = null;
        if (is != null) {
            jsonStr = CommonUtil.convertStreamToString(is);
            Log.e("MyInfo", "==========发送消息返回结果的jsonStr 发送通知:" + jsonStr);
        } else {
            System.out.println("输入流为null，不能将其转化为jsonStr");
        }
        if (jsonStr != null) {
            // 解析JSon
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                // A missing "code" or "message" key throws JSONException, which leaves the result
                // null.
                int operationResult = jsonObject.getInt("code");
                String msg = jsonObject.getString("message");

                noticeVerification = new NoticeVerification(operationResult, msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.i("MyInfo", "noticeVerification:----------------" + noticeVerification);
        }
        return noticeVerification;
    }

    @Override
    protected void onPostExecute(NoticeVerification result) {
        // Only a code of 0 counts as sent. For example, code 1 or a null result passes flag 0 with
        // empty strings instead of the notice's own values.
        if(result != null && result.getOperationResult() == 0){
            sendMessageActivity.sendResultHint(1, targetIds, title, content);
        }else{
            //更改返回的标志
            sendMessageActivity.sendResultHint(0, "", "","");
        }
    }
}
