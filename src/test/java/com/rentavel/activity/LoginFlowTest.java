/*
 * Exercises LoginActivity against SchoolServer: a wrong password, a stopped server, remembering or
 * forgetting the login, and signing out from the main screen's menu. signInAndOut chains the
 * sign-out flow. It signs in and builds MainTabActivity from the intent the login started. It then
 * picks the exit item, confirms the dialog and builds the LoginActivity that the finishing main
 * screen starts. Whatever one LoginActivity remembers is read back by the next one opened in the
 * same test.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rentavel.AppTestCase;
import com.rentavel.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.jpush.android.api.JPushInterface;
import schoolserver.SchoolServer;

/** Open, sign in (a bound parent's way to the main screen: MainTabActivityTest), sign out. */
public class LoginFlowTest extends AppTestCase {

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		LoginActivity login = openLogin();
		clickLogin(login, "parent1", "654321");
		waitForToast("用户名或密码错误");
		// A rejected login must start nothing, so no next started activity is recorded.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void noServerShowsTheNetworkToast() {
		// Stopping the server makes the login request fail on the network. The finally block
		// restarts it, so later tests find it running even if the toast never comes.
		SchoolServer.stop();
		try {
			clickLogin(openLogin(), "parent1", "123456");
			waitForToast("信息获取失败,请检查网络");
		} finally {
			SchoolServer.start();
		}
	}

	/** A remembered login is filled in again after signing out. */
	@Test
	public void opensWithTheRememberedLogin() {
		LoginActivity afterExit = signInAndOut(true);
		assertEquals("parent1", text(afterExit, R.id.login_username));
		assertEquals("123456", text(afterExit, R.id.login_pwd));
		assertTrue(((CheckBox) afterExit.findViewById(R.id.checkbox_remember)).isChecked());
	}

	/** Signing in again without "remember" forgets the remembered login. */
	@Test
	public void signingInWithoutRememberForgetsTheRememberedLogin() {
		LoginActivity login = openLogin();
		((CheckBox) login.findViewById(R.id.checkbox_remember)).setChecked(true);
		clickLogin(login, "parent1", "123456");
		// Waiting for the started main screen shows that the sign-in succeeded before the form is
		// opened again.
		waitForStarted(login);
		LoginActivity again = openLogin();
		assertEquals("123456", text(again, R.id.login_pwd));
		((CheckBox) again.findViewById(R.id.checkbox_remember)).setChecked(false);
		again.findViewById(R.id.login_loginbtn).performClick();
		waitForStarted(again);
		LoginActivity third = openLogin();
		// The third form is empty because the second sign-in had remember unchecked.
		assertEquals("", text(third, R.id.login_username));
		assertEquals("", text(third, R.id.login_pwd));
	}

	/** Menu "exit", confirm: back at the login form, which is empty. */
	@Test
	public void signOutClearsTheLogin() {
		LoginActivity afterExit = signInAndOut(false);
		assertEquals("", text(afterExit, R.id.login_username));
		assertEquals("", text(afterExit, R.id.login_pwd));
		assertTrue(JPushInterface.isPushStopped(afterExit));
	}

	private LoginActivity signInAndOut(boolean remember) {
		// With the server at the app's own version, the check on start offers nothing. The only
		// alert dialog is then the exit confirmation that getLatestAlertDialog picks up below.
		SchoolServer.setAppVersion(3, 1);
		LoginActivity login = openLogin();
		((CheckBox) login.findViewById(R.id.checkbox_remember)).setChecked(remember);
		clickLogin(login, "parent1", "123456");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, waitForStarted(login)).setup().get();
		// Only the title is set on this item; the ids are zero, so the exit item is recognised by
		// its title.
		main.onMenuItemSelected(0, new ActionMenuItem(main, 0, 0, 0, 0, main.getString(R.string.common_exit)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main screen is finishing once sign-out is done; only then is its started intent
		// read.
		waitFor(main::isFinishing);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	/**
	 * Returns the field's current text; an empty field gives "".
	 */
	private static String text(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getText().toString();
	}
}
