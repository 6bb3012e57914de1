/*
 * Downloads a file from the URL given at construction into the fixed path Const.UPDATEFILE and
 * reports through the caller's Message. obj carries a Boolean success flag, and arg1 is 0 on
 * success or 999 on any exception. doInBackground does the work through downLoad, and
 * onPostExecute only dispatches the message.
 */
package com.rentavel.task;

import android.os.AsyncTask;
import android.os.Message;

import com.rentavel.consts.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ClientDownLoadTask extends AsyncTask<Void, Void, Boolean> {
    private Message msg;
    public static final boolean SHOW_LOG = false;
    /**
     * Set to true only after every byte is written and both streams are closed; any exception
     * before that point leaves it false.
     */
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
        HttpURLConnection con = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            URL url = new URL(apkUrl);
            con = (HttpURLConnection) url.openConnection();
            in = con.getInputStream();
            File fileOut = new File(Const.UPDATEFILE);
            // FileOutputStream replaces any earlier file at this path rather than appending to it.
            out = new FileOutputStream(fileOut);
            // Copies in 1024-byte chunks. read returns -1 at end of stream; otherwise it returns c
            // bytes, possibly fewer than the buffer holds, and exactly those c bytes are written
            // on each pass.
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
            // Any failure ends here. This includes a malformed URL, an HTTP error status that
            // makes getInputStream throw, or a write error.
            msg.arg1 = 999;
        } finally {
            // a failed read or write closes what the download had opened
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (con != null) con.disconnect();
        }
        return flag;
    }
}
