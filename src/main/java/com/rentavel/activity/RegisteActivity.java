/*
 * Registers a new account through three background tasks driven by one Handler. First a
 * verification code is sent to the entered phone, then the code is checked, and only after that is
 * the registration request made. Each task gets a Message with its own what code (555 for send,
 * 5557 for check, 1 for register), and the handler branches on it. A separate thread counts down
 * the resend wait, posting 5556 once a second to relabel the send button and finally enable it
 * again. On success the activity returns RESULT_OK with the username and password.
 */
package com.rentavel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.model.Regist;
import com.rentavel.task.CheckAuthCodeTask;
import com.rentavel.task.RegistTask;
import com.rentavel.task.SendAuthCodeTask;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.ProgressUtil;

import java.util.HashMap;

public class RegisteActivity extends BaseActivity {
	private ActionBar mActionBar;

	private EditText mUsernameEdit;
	private EditText mPwdEdit;
	private EditText mPwdReEdit;
	private EditText mPhoneEdit;
	private Button mRegistOk;
	private Button mRegistCancel;
	private TextView mServiceTxt;
	private EditText mAuthCode;
	private Button mSendAuthCode;
	// 计时器
	private int timeCount = 60;
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An arg1 of 1 shows the code-sent string resource; any other value shows obj as
				// the message.
				if (msg.arg1 == 1) {
					Toast.makeText(RegisteActivity.this, R.string.getcode_success,
							Toast.LENGTH_LONG).show();
				} else {
					String ret = (String) msg.obj;
					Toast.makeText(RegisteActivity.this, ret,
							Toast.LENGTH_LONG).show();
				}

				break;

			case 1:
				// An arg1 of 0 means registration succeeded: the entered username and password go
				// back to the caller with bondlogin true, and the screen closes.
				if (msg.arg1 == 0) {
					Toast.makeText(RegisteActivity.this, R.string.regist_success,
							Toast.LENGTH_LONG).show();
					Intent i = new Intent();
					i.putExtra("bondlogin", true);

					i.putExtra("username", mUsernameEdit.getText().toString());
					i.putExtra("password", mPwdEdit.getText().toString());
					setResult(Activity.RESULT_OK, i);
					finish();

				} else {
					String ret = (String) msg.obj;
					Toast.makeText(RegisteActivity.this, ret,
							Toast.LENGTH_LONG).show();
				}

				break;
			case 555:
				ProgressUtil.hide();
				// Reply from the send-code task. A null obj counts as failure without reading
				// arg1; otherwise arg1 0 is success and any other value shows obj.
				if (msg.obj == null) {
					Toast.makeText(RegisteActivity.this, "验证码发送失败", Toast.LENGTH_LONG)
							.show();
				} else {
					String message = (String) msg.obj;
					if (msg.arg1 != 0) {// 调用失败
						Toast.makeText(RegisteActivity.this, message, Toast.LENGTH_LONG)
								.show();
					} else {// 调用成功
						Toast.makeText(RegisteActivity.this, "验证码发送成功", Toast.LENGTH_LONG)
								.show();
						// The button stays disabled until the countdown ends. Starting from 60,
						// the thread sleeps one second, decrements, then posts the new value, so
						// the label reads 59 down to 1, and the final post with 0 enables the
						// button again about 60 seconds after success.
						mSendAuthCode.setEnabled(false);
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (timeCount > 0) {
									System.out.println(timeCount);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									timeCount--;
									Message msgTime = new Message();
									msgTime.what = 5556;
									msgTime.arg1 = timeCount;
									mHandler.sendMessage(msgTime);
								}
							}
						}).start();

					}
				}
				break;
			case 5556:
				// Reads the field, not arg1, to decide whether the wait is over; arg1 only
				// supplies the number shown.
				if (timeCount < 1) {
					mSendAuthCode.setEnabled(true);
					mSendAuthCode.setText("发送验证码");
				} else {
					mSendAuthCode.setText("距离下一次可发送" + msg.arg1 + "秒");
				}
				break;
			case 5557:
				// Reply from the code check: any nonzero arg1 shows obj and stops, while 0 moves
				// on to the full registration.
				if (msg.arg1 != 0) {
					Toast.makeText(RegisteActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				} else {
					startRegister();
				}
				break;
			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		mActionBar = getSupportActionBar();
		mActionBar.setIcon(R.drawable.actionbar_icon);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		mActionBar.setTitle(R.string.common_appname);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		initView();

	}

	private void initView() {
		mUsernameEdit = (EditText) findViewById(R.id.regist_username);
		mPwdEdit = (EditText) findViewById(R.id.regist_pwd);
		mPwdReEdit = (EditText) findViewById(R.id.regist_re_pwd);
		mPhoneEdit = (EditText) findViewById(R.id.regist_phone);
		mRegistOk = (Button) findViewById(R.id.regist_ok);
		mRegistOk.setOnClickListener(this);
		mRegistCancel = (Button) findViewById(R.id.regist_cancel);
		mRegistCancel.setOnClickListener(this);
		mServiceTxt = (TextView) findViewById(R.id.regist_service_txt);
		mAuthCode = (EditText) findViewById(R.id.et_auth_code);
		mSendAuthCode = (Button) findViewById(R.id.btn_send_auth_code);
		mSendAuthCode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class's onClick runs first for every click routed here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send_auth_code:
			// Needs a nonempty, well-formed phone number before sending. The code is requested
			// with type 101 and an empty username.
			if (mPhoneEdit.getText().toString().trim() != null
					&& !mPhoneEdit.getText().toString().trim().equals("")) {
				if (!CommonUtil.isMobileNO(mPhoneEdit.getText().toString().trim())) {
					Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_LONG).show();
					return;
				}
				ProgressUtil.show(RegisteActivity.this, "验证码发送中");
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("type", "101");
				hm.put("mobile", mPhoneEdit.getText().toString()
						.trim());
				hm.put("username", "");
				// Reset before the task starts, so a countdown begun after this send runs the full
				// 60 seconds.
				timeCount = 60;
				new SendAuthCodeTask(this, mHandler.obtainMessage(555))
						.execute(hm);
			} else {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.regist_ok:
			// Blank fields stop here. Otherwise the code and phone are checked first, and
			// registration itself only starts from the 5557 reply.
			if (CommonUtil.isBlank(mUsernameEdit.getText().toString().trim())
					|| CommonUtil.isBlank(mPwdEdit.getText().toString().trim())
					|| CommonUtil.isBlank(mPwdReEdit.getText().toString().trim())
					|| CommonUtil.isBlank(mPhoneEdit.getText().toString().trim())) {
				Toast.makeText(this, R.string.regist_edit_full, Toast.LENGTH_LONG)
						.show();
				return;
			} else {
				checkCode(mAuthCode.getText().toString().trim(), mPhoneEdit
						.getText().toString().trim());
				break;
			}

		case R.id.regist_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	private void startRegister() {
		// Checks the form again before sending. The passwords must match and be at least 6
		// characters after trimming, the phone must be well formed, and the code must not be
		// blank. The first rule that fails shows its toast and nothing is sent; for example,
		// "abc12" typed in both password fields fails only the length rule.
		Regist regist = new Regist();
		regist.type = "1001";
		regist.username = mUsernameEdit.getText().toString().trim();
		regist.password = mPwdEdit.getText().toString().trim();
		regist.passwordConfirm = mPwdReEdit.getText().toString().trim();
		regist.parentDTOphoneNum = mPhoneEdit.getText().toString().trim();
		regist.verifyCode = mAuthCode.getText().toString().trim();

		if (regist.password.equals(regist.passwordConfirm) == false) {
			Toast.makeText(this, R.string.regist_password_same,
					Toast.LENGTH_LONG).show();
		} else if (regist.password.length() < 6) {
			Toast.makeText(this, R.string.regist_password_toosmall,
					Toast.LENGTH_LONG).show();

		} else if (CommonUtil.isBlank(regist.parentDTOphoneNum.trim())
				|| !CommonUtil.isMobileNO(regist.parentDTOphoneNum.trim())) {
			Toast.makeText(this, R.string.phone_notnull, Toast.LENGTH_LONG)
					.show();
		} else if (CommonUtil.isBlank(regist.verifyCode)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_LONG).show();

		} else {
			new RegistTask(this, mHandler.obtainMessage(1)).execute(regist);
		}
	}

	// 判断验证码
	private void checkCode(String code, String mobile) {
		// An empty code or phone stops with one shared toast. The phone format is then checked
		// before the code is sent for verification with type 1001, the same type later used for
		// registration.
		if (code.equals("") || mobile.equals("")) {
			Toast.makeText(this, "手机号或验证码为空", Toast.LENGTH_LONG).show();
		} else {
			if (!CommonUtil.isMobileNO(mobile)) {
				Toast.makeText(this, R.string.phone_notnull, Toast.LENGTH_LONG)
						.show();
			} else {
				HashMap<String, String> hashMapCode = new HashMap<String, String>();
				hashMapCode.put("type", "1001");
				hashMapCode.put("verifyCode", code);
				hashMapCode.put("mobile", mobile);
				new CheckAuthCodeTask(mHandler.obtainMessage(5557))
						.execute(hashMapCode);
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Up navigation closes the screen without setting a result, so the caller receives the
		// platform's cancelled result.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
