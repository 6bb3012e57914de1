/*
 * Checks how the app reacts to push-service broadcasts, which push sends as the service would and
 * then lets the main looper deliver. A message counts as handed on when the application broadcasts
 * Const.MESSAGE_RECEIVED_ACTION carrying its text and extras, and MainTabActivity logs it. An
 * opened notification counts as handled when it starts MainTabActivity, whose page and tab
 * openedPage reads back. Both tests sign in first.
 */
package com.rentavel.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.activity.LoginActivity;
import com.rentavel.activity.MainTabActivity;
import com.rentavel.consts.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import cn.jpush.android.api.JPushInterface;

/** The push service's broadcasts to the receiver the manifest registers. */
public class PushTest extends AppTestCase {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aMessageReachesTheMainScreenOnlyWhileItIsInFront() {
		LoginActivity login = openLogin();
		clickLogin(login, "parent1", "123456");
		// setup() takes the main screen to resumed, so it is in front when the first message
		// arrives.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, waitForStarted(login)).setup();

		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "明天停课")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"1\"}"));
		List<Intent> rebroadcast = rebroadcast();
		assertEquals(1, rebroadcast.size());
		assertEquals("明天停课", rebroadcast.get(0).getStringExtra(Const.KEY_MESSAGE));
		assertEquals("{\"type\":\"1\"}", rebroadcast.get(0).getStringExtra(Const.KEY_EXTRAS));
		assertTrue(ShadowLog.getLogsForTag("MainTabActivity").stream()
				.anyMatch(log -> log.msg.contains("message : 明天停课\nextras : {\"type\":\"1\"}")));

		// Pausing puts the main screen out of front; the shadow keeps every broadcast since the
		// test began, so a count still of 1 means the second message was not handed on.
		main.pause();
		push(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_MESSAGE, "后天停课"));
		assertEquals(1, rebroadcast().size());
	}

	@Test
	public void anOpenedNotificationStartsTheMainScreenOnThePageItsTypePicks() {
		signIn();
		// Extras of type 0 open page 1, while type 2 and no extras at all both fall back to page
		// 0.
		assertEquals(1, openedPage("{\"type\":\"0\"}"));
		assertEquals(0, openedPage("{\"type\":\"2\"}"));
		assertEquals(0, openedPage(null));
	}

	/** Sends what the push service sends: the action, the app's category, its permission. */
	private void push(Intent intent) {
		app.sendBroadcast(intent.addCategory("com.rentavel"), "com.rentavel.permission.JPUSH_MESSAGE");
		// Robolectric queues broadcast delivery on the main looper; idling runs the receiver
		// before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<Intent> rebroadcast() {
		// The shadow also records the pushed intents themselves, so only the app's own action is
		// kept.
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(intent -> Const.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())).collect(Collectors.toList());
	}

	/** Opens a notification with these extras and returns the page (and tab) the main screen shows. */
	private int openedPage(String extras) {
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_ALERT, "新通知");
		if (extras != null) {
			opened.putExtra(JPushInterface.EXTRA_EXTRA, extras);
		}
		push(opened);
		// Taking the next started activity removes it from the queue, so each openedPage call sees
		// only its own start.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, started).setup().get();
		int page = ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
		// The pager and the action bar's tab must agree.
		assertEquals(page, main.getSupportActionBar().getSelectedNavigationIndex());
		return page;
	}
}
