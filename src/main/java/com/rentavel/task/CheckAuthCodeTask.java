/*
 * Checks a verification code by sending the caller's parameters as a GET to
 * Const.url_checkVerifyCode. It passes the server's code in arg1 and its message text in obj of
 * the supplied Message.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Log;

import com.rentavel.consts.Const;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.HttpUtils2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验验证码是否正确
 ********/
public class CheckAuthCodeTask extends AsyncTask<HashMap<String, String>, Void, String> {
    private Message msg;
    /**
     * Starts at 1 so that a failed request or an unreadable reply reports a nonzero code; it is
     * replaced only when the JSON holds both keys.
     */
    private int code = 1;

    public CheckAuthCodeTask(Message msg) {
        this.msg = msg;
    }

    @Override
    protected String doInBackground(HashMap<String, String>... params) {
        String result = "";
        InputStream is = null;
        try {
            is = HttpUtils2.doGet(Const.url_checkVerifyCode, params[0]);
        } catch (IOException e) {
            System.out.println("获取输入流失败");
            e.printStackTrace();
        }
        String jsonStr = null;
        if (is != null) {
            jsonStr = CommonUtil.convertStreamToString(is);
            Log.e("MyInfo", "========检验验证码---返回结果的jsonStr:" + jsonStr);
            JSONObject obj = null;
            try {
                obj = new JSONObject(jsonStr);
                // "message" is read before "code". If "message" is missing, the JSONException
                // skips the code assignment, so arg1 stays 1 and obj is the empty string.
                result = obj.getString("message");
                code = obj.getInt("code");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } else {
            System.out.println("========输入流为null，不能将其转化为jsonStr");
        }
        Log.e("==========", "==============get VerifyCode result is " + jsonStr);
        // Returns "" rather than null on every failure, so onPostExecute always puts a non-null
        // string in obj.
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        msg.arg1 = code;
        msg.obj = result;
        msg.sendToTarget();
    }


}
