/*
 * Asks the server for the current app download URL and derives a version number from it, returning
 * both in a Client object through the caller's Message. doInBackground issues a GET with the
 * caller's parameters, reads the "result" field as the URL and parses the version out of the file
 * name. onPostExecute places the Client in obj and mIfSuccess in arg1.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.model.Client;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;
import com.galhttprequest.GalHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 软件更新 ********/
public class ClientUpdateTask extends AsyncTask<HashMap<String, String>, Void, Client> {
    private GalHttpRequest request;
    private Context mContext;
    private Message msg;
    public static final boolean SHOW_LOG = true;
    private static final String TAG = "ClientUpdateTask";
    /**
     * Set to 1 as soon as a non-empty reply arrives, and reset to 0 only if that reply is not
     * valid JSON. A reply without "result" still counts as success, with versionCode 0.
     */
    private int mIfSuccess = 0;

    public ClientUpdateTask(Context context, Message msg) {
        mContext = context;
        this.msg = msg;
    }

    @Override
    protected Client doInBackground(HashMap<String, String>... params) {
        // Created before the request, so a Client is returned even when nothing could be fetched;
        // its fields then keep their defaults.
        Client client = new Client();
        InputStream is = null;
        try {
            is = HttpUtils2.doGet("http://api.school.example:6201/school_pis/rest/pubws/getAppUrl.json", params[0]);
        } catch (IOException e) {
            System.out.println("获取输入流失败");
            e.printStackTrace();
        }
        String jsonStr = null;
        if (is != null) {
            jsonStr = CommonUtil.convertStreamToString(is);
            Log.e("MyInfo", "==========软件更新jsonStr===========" + jsonStr);
        } else {
            System.out.println("输入流为null，不能将其转化为jsonStr");
        }
        if (jsonStr != null && jsonStr.length() > 0) {
            mIfSuccess = 1;
            try {
                JSONObject obj = new JSONObject(jsonStr);
                if (obj.has("result") && !obj.isNull("result")) {
                    client.clientDownUrl = obj.getString("result");
                    // 版本号取自下载地址中最后一个"_"与"."之间的部分
                    try {
                        // For a URL ending in "app_12.apk", lastIndexOf("_") + 1 and
                        // lastIndexOf(".") enclose "12", which gives versionCode 12. A non-numeric
                        // part, as in "app_beta.apk", falls to 0 in the catch.
                        client.versionCode = Integer.parseInt
                                (client.clientDownUrl.substring
                                        (client.clientDownUrl.lastIndexOf("_") + 1, client.clientDownUrl.lastIndexOf(".")));
                    } catch (NumberFormatException e) {
                        client.versionCode = 0;
                    }
                } else {
                    client.versionCode = 0;
                }

            } catch (JSONException e) {
                mIfSuccess = 0;
                e.printStackTrace();
            }
        }
        if (client != null) {
            Log.e("========", "===========软件更新client=========" + client.toString());
        }
        return client;
    }

    @Override
    protected void onPostExecute(Client result) {
        super.onPostExecute(result);
        if (result != null) {
            msg.obj = result;
            // With an empty or failed reply, mIfSuccess is still 0, so the caller gets arg1 0 and
            // a Client whose fields keep their defaults.
            msg.arg1 = mIfSuccess;
        }
        msg.sendToTarget();
    }

}
