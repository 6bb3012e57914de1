/*
 * Collects feedback text, sends it with the stored Ukey through SubmitFeedbackTask, and reports
 * the outcome through a Handler. The submit button stays disabled while a request runs. A blank
 * reply re-enables it for a retry, while a non-blank reply is shown and closes the screen.
 */
package com.rentavel.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.task.SubmitFeedbackTask;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.ShareData;

import java.util.HashMap;

/** 意见反馈 */
public class FeedBackActivity extends BaseActivity {
	private EditText mContent;
	private Button mSubmit;

	/**
	 * Created on the UI thread, so handleMessage runs there; the cast means msg.obj must be a
	 * String or null.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String message = (String) msg.obj;
			if (CommonUtil.isBlank(message)) {
				Toast.makeText(FeedBackActivity.this, "信息获取失败,请检查网络", Toast.LENGTH_SHORT).show();
				mSubmit.setEnabled(true);
			} else {
				Toast.makeText(FeedBackActivity.this, message, Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		// Runs before any click can reach ShareData.getShareStringData in onClick.
		ShareData.init(this);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setTitle(R.string.feedback_title);
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);
		mContent = (EditText) findViewById(R.id.feedback_content);
		mSubmit = (Button) findViewById(R.id.feedback_submit);
		// Passing this works because the activity inherits onClick from BaseActivity and overrides
		// it below.
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		String content = mContent.getText().toString().trim();
		// The text is trimmed first, so input of only spaces counts as empty and nothing is sent.
		if (CommonUtil.isBlank(content)) {
			Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Disabling before the task starts stops a second tap from sending a duplicate; only the
		// handler's blank-reply branch turns the button back on.
		mSubmit.setEnabled(false);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(Const.Ukey, ShareData.getShareStringData(Const.Ukey));
		map.put("content", content);
		// obtainMessage gives the task a Message already targeted at this handler, which the task
		// fills in and sends.
		new SubmitFeedbackTask(this, handler.obtainMessage()).execute(map);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
