/*
 * Runs RegisteActivity from the login screen: requesting a code for a fixed phone, the resend
 * countdown, and submitting the form. The form is sent with a correct or wrong code, and with
 * matching or different passwords. sendCode and fill hold the two steps each test repeats, and the
 * code to type is read back with SchoolServer.lastVerifyCode. On success the register result is
 * handed to LoginActivity by hand, which then fills in the new name and starts EditorDialog.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.utils.EditorDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import schoolserver.SchoolServer;

/** Register from LoginActivity's register button. */
public class RegisterTest extends AppTestCase {

	/**
	 * The fixed number under which lastVerifyCode looks up the issued code.
	 */
	private static final String PHONE = "13900000009";

	@Test
	public void registersAndSignsInToTheBindDialog() {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_register).performClick();
		IntentForResult started = waitForStartedForResult(login);
		RegisteActivity register = Robolectric.buildActivity(RegisteActivity.class, started.intent).setup().get();
		Button send = sendCode(register);
		// Seeing 59 then 58 seconds shows the countdown ticks; the button stays disabled
		// meanwhile.
		waitFor(() -> send.getText().toString().equals("距离下一次可发送59秒"));
		assertFalse(send.isEnabled());
		waitFor(() -> send.getText().toString().equals("距离下一次可发送58秒"));
		fill(register, "newparent", "abcdef", "abcdef", SchoolServer.lastVerifyCode(PHONE));
		waitFor(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());

		// The result is not passed between separately built activities, so the register screen's
		// result is delivered to the login screen here.
		shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
		assertEquals("newparent", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		IntentForResult bind = waitForStartedForResult(login);
		assertEquals(EditorDialog.class.getName(), bind.intent.getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefused() {
		RegisteActivity register = Robolectric.buildActivity(RegisteActivity.class).setup().get();
		sendCode(register);
		// Chooses a code certain to differ from the real one: if the issued code is "000000",
		// "111111" is used instead.
		String wrong = SchoolServer.lastVerifyCode(PHONE).equals("000000") ? "111111" : "000000";
		fill(register, "newparent", "abcdef", "abcdef", wrong);
		waitForToast("验证码错误");
		assertFalse(register.isFinishing());
	}

	@Test
	public void differentPasswordsAreRefused() {
		RegisteActivity register = Robolectric.buildActivity(RegisteActivity.class).setup().get();
		sendCode(register);
		fill(register, "newparent", "abcdef", "abcdeg", SchoolServer.lastVerifyCode(PHONE));
		waitForToast(register.getString(R.string.regist_password_same));
		assertFalse(register.isFinishing());
	}

	private static Button sendCode(RegisteActivity register) {
		((EditText) register.findViewById(R.id.regist_phone)).setText(PHONE);
		Button send = (Button) register.findViewById(R.id.btn_send_auth_code);
		send.performClick();
		// The step is done only once the server has issued a code for the phone.
		waitFor(() -> SchoolServer.lastVerifyCode(PHONE) != null);
		return send;
	}

	private static void fill(RegisteActivity register, String name, String pwd, String again, String code) {
		((EditText) register.findViewById(R.id.regist_username)).setText(name);
		((EditText) register.findViewById(R.id.regist_pwd)).setText(pwd);
		((EditText) register.findViewById(R.id.regist_re_pwd)).setText(again);
		((EditText) register.findViewById(R.id.et_auth_code)).setText(code);
		register.findViewById(R.id.regist_ok).performClick();
	}
}
