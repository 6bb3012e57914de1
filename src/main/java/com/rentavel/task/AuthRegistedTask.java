/*
 * Asks the user service whether a phone number is already registered and hands the server's
 * operationResult to a caller-supplied Message. The background step sends the number as "username"
 * through a synchronous GalHttpRequest and scans the top-level JSON object with Gson's streaming
 * reader. onPostExecute puts the number into arg1, dispatches the message and hides the shared
 * progress indicator.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.rentavel.utils.ProgressUtil;
import com.galhttprequest.GalHttpRequest;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.StringReader;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**验证手机号是否被注册 ********/
public class AuthRegistedTask extends AsyncTask<String, Void, Integer > {
    private GalHttpRequest request;
    private String retStr;
    private Context mContext;
    private Message msg;
    public static final boolean SHOW_LOG = false;
    public AuthRegistedTask(Context context, Message msg) {
        mContext = context;
        this.msg = msg;
    }

    @Override
    protected Integer doInBackground(String... phone) {
        // Stays 0 when the reply is null, empty, lacks "operationResult" or fails to parse, so
        // callers cannot tell those cases apart from a server value of 0.
        int flag = 0;
        NameValuePair[] pairs = { new BasicNameValuePair("username",
                String.valueOf(phone[0])) };
        request = GalHttpRequest.requestWithURL(mContext,
                "http://api.school.example:6201/user/userAction_queryApnUserByUserName",
                pairs);
        retStr = request.startSyncRequestString();
        if (retStr != null && retStr.length() > 0) {
            JsonReader reader = new JsonReader(new StringReader(retStr));
            try {
                reader.beginObject();
                // The value of every other key is skipped so the reader stays aligned on the next
                // name; only top-level keys are examined.
                while (reader.hasNext()) {
                    if (reader.nextName().equals("operationResult"))
                        flag = reader.nextInt();
                    else
                        reader.skipValue();
                }
            } catch (IOException e) {
                System.out.println("解析失败!");
                e.printStackTrace();
            }
        }
        return flag;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The caller's Handler receives the result through arg1. The Message needs a target
        // Handler set by whoever built it, or sendToTarget has nowhere to deliver it.
        msg.arg1 = result;
        msg.sendToTarget();
        ProgressUtil.hide();
    }

}
