/*
 * Tests the unbound parent's path. Signing in as parent2 starts an EditorDialog for a result;
 * there a school is picked through ListDialog and a student id is typed in. Binding changes the
 * server's state, and the dialog's result makes LoginActivity start the main screen. Further tests
 * cover a bind without a school, cancel clearing the remembered login, and ListDialog's multiple
 * mode. Results travel between Activities through receiveResult, passed by hand because each
 * Activity is built separately here.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.Screens;
import com.rentavel.model.School;
import com.rentavel.utils.EditorDialog;
import com.rentavel.utils.ListDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

import schoolserver.SchoolServer;

/** The unbound parent binds a child in the dialog after signing in. */
public class BindTest extends AppTestCase {

	/**
	 * Set by signInUnbound, so that a test can later feed the dialog's result back to the
	 * LoginActivity that asked for it.
	 */
	private LoginActivity login;
	private IntentForResult bindRequest;

	@Test
	public void bindsAChildAndSignsInAgain() {
		EditorDialog bind = signInUnbound(false);
		bind.findViewById(R.id.schools).performClick();
		IntentForResult pick = waitForStartedForResult(bind);
		ListDialog schools = Robolectric.buildActivity(ListDialog.class, pick.intent).setup().get();
		assertTrue(Screens.texts(schools.getWindow().getDecorView()).containsAll(List.of("实验小学", "第二中学")));
		ListView list = (ListView) schools.findViewById(R.id.list);
		// Tap the first school row; OK then returns that choice as ListDialog's result.
		list.performItemClick(list.getChildAt(0), 0, 0);
		schools.findViewById(R.id.ok).performClick();
		// Hands ListDialog's result back to the bind dialog as the system would, so the dialog
		// knows the chosen school.
		shadowOf(bind).receiveResult(pick.intent, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
		((EditText) bind.findViewById(R.id.student_id)).setText("10002");
		bind.findViewById(R.id.bond_ok).performClick();
		// The bind runs against the server off the main thread, so the test polls until the dialog
		// finishes rather than checking at once.
		waitFor(bind::isFinishing);
		assertTrue(SchoolServer.isBound("parent2"));

		// Drops what login has started so far, so that waitForStarted below sees only what starts
		// once the bind result arrives.
		shadowOf(login).clearNextStartedActivities();
		shadowOf(login).receiveResult(bindRequest.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, waitForStarted(login)).setup().get();
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		// The bound child must appear as the first entry in the submenu of the menu's second item.
		assertEquals("李小红", menu.getItem(1).getSubMenu().getItem(0).getTitle().toString());
	}

	@Test
	public void bindWithoutASchoolIsRefused() {
		EditorDialog bind = signInUnbound(false);
		((EditText) bind.findViewById(R.id.student_id)).setText("10002");
		bind.findViewById(R.id.bond_ok).performClick();
		// The refusal shows as this toast, and the server must still report parent2 unbound.
		waitForToast("请选择学校");
		assertFalse(SchoolServer.isBound("parent2"));
	}

	@Test
	public void cancelClearsTheSavedLogin() {
		// remember is true, so a login is saved first; this makes the empty fields after cancel
		// meaningful.
		EditorDialog bind = signInUnbound(true);
		bind.findViewById(R.id.bond_cancel).performClick();
		assertTrue(bind.isFinishing());
		// Cancel starts a new LoginActivity; building it from that intent shows it reads the
		// cleared saved login.
		Intent next = shadowOf(bind).getNextStartedActivity();
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("", ((EditText) again.findViewById(R.id.login_username)).getText().toString());
		assertFalse(((CheckBox) again.findViewById(R.id.checkbox_remember)).isChecked());
	}

	/** Multiple mode (nothing opens it today): taps toggle the rows, OK returns the ticked indexes. */
	@Test
	public void multipleChoiceReturnsTheTickedSchools() {
		ArrayList<School> schools = new ArrayList<School>();
		for (String name : List.of("实验小学", "第二中学")) {
			School school = new School();
			school.setName(name);
			schools.add(school);
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ListDialog.class)
				.putExtra("schoolList", schools).putExtra("choice_model", ListDialog.TYPE_MULTIPLE);
		ListDialog dialog = Robolectric.buildActivity(ListDialog.class, open).setup().get();
		ListView list = (ListView) dialog.findViewById(R.id.list);
		// Taps rows 0, 1 and 0, so row 0 is ticked and then unticked and only row 1 stays ticked.
		// Idling the looper after each tap lets the list redraw.
		for (int row : new int[] {0, 1, 0}) {
			list.performItemClick(list.getChildAt(row), row, row);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("第二中学", ((CheckedTextView) list.getChildAt(1)).getText().toString());
		assertFalse(((CheckedTextView) list.getChildAt(0)).isChecked());
		assertTrue(((CheckedTextView) list.getChildAt(1)).isChecked());
		dialog.findViewById(R.id.ok).performClick();
		// OK returns the ticked positions as the "index" int array, here just [1].
		assertArrayEquals(new int[] {1}, shadowOf(dialog).getResultIntent().getIntArrayExtra("index"));
	}

	/**
	 * The checkbox is set before signing in. parent2 is the seeded unbound parent, so login starts
	 * the bind dialog for a result, and the dialog is built here from that intent.
	 */
	private EditorDialog signInUnbound(boolean remember) {
		login = openLogin();
		((CheckBox) login.findViewById(R.id.checkbox_remember)).setChecked(remember);
		clickLogin(login, "parent2", "123456");
		bindRequest = waitForStartedForResult(login);
		return Robolectric.buildActivity(EditorDialog.class, bindRequest.intent).setup().get();
	}
}
