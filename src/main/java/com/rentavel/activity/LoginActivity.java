/*
 * Runs the login screen: it fills the fields from saved preferences, sends the credentials through
 * LoginTask, and handles the reply on the main thread through a Handler listening for message 0. A
 * successful reply stores the key and user id. It then either opens MainTabActivity or, when the
 * first result entry is unbound, opens EditorDialog for a result. An OK result from registration
 * or from that dialog presses the login button again, so the flow restarts from onClick.
 */
package com.rentavel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Login;
import com.rentavel.model.LoginResult;
import com.rentavel.model.Parent;
import com.rentavel.task.LoginTask;
import com.rentavel.utils.EditorDialog;
import com.rentavel.utils.ShareData;

public class LoginActivity extends BaseActivity {
	public static final String TAG = "LoginActivity";
	private ActionBar mActionBar;
	private EditText mEditUserName;
	private EditText mEditPWD;
	private CheckBox mRemember;
	private Button mLogin;
	private Button mRegister;
	private LoginResult lr;
	private Login login;
	private String username;
	private String password;
	private int titleId;
	TextView title;
	private Parent mParent;
	private static final boolean SHOW_LOG = true;

	/**
	 * Message what 0 is the one obtained in onClick and given to LoginTask, and its obj is cast to
	 * LoginResult. A null reply, or one missing its result list or key, is reported as a network
	 * failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				lr = (LoginResult) msg.obj;
				if (lr == null || lr.getResult() == null || lr.getUkey() == null) {
					Toast.makeText(LoginActivity.this, "信息获取失败,请检查网络",
							Toast.LENGTH_LONG).show();
				} else {
					// Code 0 means success; any other code shows the server's message and stays on
					// this screen.
					if (lr.getCode() == 0) {
						// Ukey and Uid are saved before navigating, so the next screens can read
						// them from ShareData.
						ShareData.setShareStringData(Const.Ukey, lr.getUkey());
						ShareData.setShareStringData(Const.Uid, lr.getUid());

						if (SHOW_LOG) {
						  	Log.e(TAG, "login result is " + lr.toString());
						}

						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, MainTabActivity.class);
						intent.putExtra("LoginResult", lr);
						// Only the first result entry's binding flag is checked. With 0,
						// EditorDialog opens with request code 1 and this activity stays alive.
						// Otherwise the main tab screen starts with the LoginResult extra and this
						// screen finishes.
						if (lr.getResult().get(0).getIsBinding() == 0) {
							Intent i = new Intent();
							i.setClass(LoginActivity.this,
									EditorDialog.class);
							i.putExtra("gid", lr.getResult().get(0)
									.getGuarderId());
							i.putExtra(Const.Ukey, lr.getUkey());
							startActivityForResult(i, 1);
						} else {
							startActivity(intent);
							finish();
						}
					} else
						Toast.makeText(LoginActivity.this, lr.getMessage(), Toast.LENGTH_LONG)
								.show();
				}

				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initView();
		mActionBar = getSupportActionBar();
		mActionBar.setIcon(R.drawable.actionbar_icon);
		mActionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		mActionBar.setTitle(R.string.common_appname);

	}

	private void initView() {
		// ShareData must be initialised before the saved username, password and remember flag are
		// read below.
		ShareData.init(this);

		mLogin = (Button) findViewById(R.id.login_loginbtn);
		mLogin.setOnClickListener(this);

		mRegister = (Button) findViewById(R.id.login_register);
		mRegister.setOnClickListener(this);

		mEditUserName = (EditText) findViewById(R.id.login_username);
		if (ShareData.getShareStringData("username").length() > 0) {

			mEditUserName.setText(ShareData.getShareStringData("username"));
		}

		mEditPWD = (EditText) findViewById(R.id.login_pwd);
		if (ShareData.getShareStringData("password").length() > 0) {

			mEditPWD.setText(ShareData.getShareStringData("password"));
		}

		mRemember = (CheckBox) findViewById(R.id.checkbox_remember);
		mRemember.setChecked(ShareData.getShareBooleanData("remember"));
		login = new Login();

	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_loginbtn:
			// Each press refills the shared Login object from the trimmed field text and saves or
			// clears the remembered values before the task starts.
			login.setType(102);
			username = mEditUserName.getText().toString().trim();
			login.setUsername(username);
			password = mEditPWD.getText().toString().trim();
			login.setPassword(password);
			rememberLogin();
			// obtainMessage(0) routes the task's reply to case 0 of the handler.
			new LoginTask(this, handler.obtainMessage(0))
					.execute(login);
			break;

		case R.id.login_register:
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisteActivity.class);
			startActivityForResult(intent, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled results are ignored; request 0 comes back from RegisteActivity and request 1
		// from EditorDialog.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// The returned username and password are put into the fields first, because
				// performClick rereads them in onClick.
				if (data.getBooleanExtra("bondlogin", false) == true) {
					mEditUserName.setText(data.getStringExtra("username"));
					mEditPWD.setText(data.getStringExtra("password"));
					mLogin.performClick();
				}
				break;
			case 1://边框关闭
				// Logging in again after the dialog fetches a fresh result; if the binding flag is
				// still 0, the dialog opens again.
				mLogin.performClick();
				break;
			} 
		}
	}

	private void rememberLogin() {

		// Reads the values already copied into login, so it must run after onClick sets the
		// username and password.
		if (mRemember.isChecked()) {
			ShareData.setShareStringData("username", login.getUsername());
			ShareData.setShareStringData("password", login.getPassword());
			ShareData.setShareBooleanData("remember", true);
		} else {
			// an earlier remembered login is forgotten
			ShareData.setShareStringData("username", null);
			ShareData.setShareStringData("password", null);
			ShareData.setShareBooleanData("remember", false);
		}

	}

}
