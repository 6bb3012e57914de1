package com.rentavel.task;

import android.os.AsyncTask;
import android.os.Message;

import com.rentavel.consts.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientDownLoadTask extends AsyncTask<Void, Void, Boolean> {
    private Message msg;
    public static final boolean SHOW_LOG = false;
    private boolean flag = false;
    private String apkUrl;

    public ClientDownLoadTask(Message msg, String url) {
        this.msg = msg;
        this.apkUrl = url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return downLoad();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        msg.obj = result;
        msg.sendToTarget();
    }

    private Boolean downLoad() {
        try {
            URL url = new URL(apkUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream in = con.getInputStream();
            File fileOut = new File(Const.UPDATEFILE);
            FileOutputStream out = new FileOutputStream(fileOut);
            byte[] bytes = new byte[1024];
            int c;
            while ((c = in.read(bytes)) != -1) {
                out.write(bytes, 0, c);
            }
            in.close();
            out.close();
            msg.arg1 = 0;//成功完成下载标志
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            msg.arg1 = 999;
        }
        return flag;
    }
}
