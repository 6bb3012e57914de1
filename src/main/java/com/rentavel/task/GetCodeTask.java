/*
 * Requests an SMS verification code for a phone number by posting it as "sms.phoneNum" through an
 * HttpUtils instance. It reports the reply's operationResult in arg1 and its "msg" text in obj of
 * the caller's Message. A progress indicator is shown before the request and hidden after the
 * message is sent.
 */
package com.rentavel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.rentavel.R;
import com.rentavel.utils.HttpUtils;
import com.rentavel.utils.ProgressUtil;
import com.rentavel.utils.ShareData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/** 获取验证码 ********/
public class GetCodeTask extends AsyncTask<String, Void, Integer > {

    private Context context;
    private Message message;
    public static final boolean SHOW_LOG = false;
    private static final String TAG = "GetCodeTask";
    private int mIfSuccess = 0;
    /**
     * Text of the reply's "msg" field, read by onPostExecute; it stays null when the reply cannot
     * be parsed.
     */
    String msg;

    public GetCodeTask(Context c, Message msg) {
        context = c;
        message = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ProgressUtil.show(context, R.string.getcode_wait);
        // Runs on the UI thread before doInBackground, so the stored JSESSIONID entry is removed
        // before the request is made.
        ShareData.remove("JSESSIONID");
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        message.arg1 = mIfSuccess;
        message.obj=msg;
        message.sendToTarget();

        ProgressUtil.hide();
    }

    @Override
    protected Integer doInBackground(String... phone) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sms.phoneNum", String
                .valueOf(phone[0])));
        HttpUtils httpUtils = new HttpUtils(context);

        String ret = httpUtils.executeRequest("http://api.school.example:6201/user/userAction_sendSMS.action", params);

        try {
            JSONObject json=new JSONObject(ret);
            // If ret is not a JSON object, the JSONException leaves mIfSuccess at 0 and msg null.
            // If only "msg" is missing, mIfSuccess already holds the server's code.
            mIfSuccess=json.getInt("operationResult");
            msg=json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mIfSuccess;
    }

}
