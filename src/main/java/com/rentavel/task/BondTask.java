/*
 * Posts the caller's parameter map to the student binding endpoint Const.url_bondStudent and shows
 * a progress indicator while the request runs. The background step sets mIfSuccess from the
 * reply's "code" and puts the server's message text in msg.obj. onPostExecute copies mIfSuccess
 * into arg1, dispatches the message and hides the indicator.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils;
import com.rentavel.utils.ProgressUtil;
import com.galhttprequest.GalHttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** 绑定学号 ********/
public class BondTask extends AsyncTask<HashMap<String, String>, Void, Void> {
    private GalHttpRequest request;
    private Context mContext;
    private Message msg;
    public static final boolean SHOW_LOG = true;
    private static final String TAG = "BondTask";
    private int mStudentNo;
    private int mParentId;
    private String retStr;
    /**
     * Becomes 1 only after a parsed reply with code 0. Every failure path, including a thrown
     * IOException, a null stream and bad JSON, leaves it at 0 or resets it to 0.
     */
    private int mIfSuccess = 0;

    public BondTask(Context context, Message msg) {
        mContext = context;
        this.msg = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground; the matching hide is in onPostExecute.
        ProgressUtil.show(mContext, R.string.bond_progress);
    }

    @Override
    protected Void doInBackground(HashMap<String, String>... params) {
        InputStream is = null;
        try {
            is = HttpUtils.doPost(Const.url_bondStudent, params[0]);
        } catch (IOException e1) {
            Log.e("==========", "=======绑定学号===获取输入流失败" + e1.getMessage());
            e1.printStackTrace();
            mIfSuccess = 0;
        }
        if (is != null) {
            String jsonStr = CommonUtil.convertStreamToString(is);
            Log.e("MyInfo", "========绑定学生--返回结果的jsonStr:" + jsonStr);
            try {
                JSONObject json = new JSONObject(jsonStr);
                // Both branches copy the server's message into msg.obj, so the caller can show it
                // whether binding succeeded or not. If "message" is absent, the JSONException path
                // reports failure and obj keeps whatever the caller put there.
                if (json.getInt("code") != 0) {
                    mIfSuccess = 0;
                    msg.obj = json.getString("message");
                } else {
                    mIfSuccess = 1;
                    msg.obj = json.getString("message");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                mIfSuccess = 0;
            }
        } else {
            Log.e("=======", "=====绑定学号===输入流为null，不能将其转化为jsonStr");
            mIfSuccess = 0;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // msg.obj was set on the background thread. onPostExecute runs only after doInBackground
        // returns, so the handler sees arg1 and obj together.
        msg.arg1 = mIfSuccess;
        msg.sendToTarget();
        ProgressUtil.hide();
    }

}
