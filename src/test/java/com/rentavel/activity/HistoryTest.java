/*
 * Tests the notice and homework history screens opened from the main screen's menu. Each screen
 * shows year, month and day wheels starting on today, and OK loads that day's items into a list;
 * tapping an item opens its detail screen. The wheels are moved by synthetic touch drags measured
 * in item heights, and the day wheel's range follows the chosen month. The expected titles and ids
 * are the school server's seeded items for today, yesterday and two days ago.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.Screens;
import com.rentavel.consts.Const;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

/** A day picked on the wheels lists that day's notices or homework. */
public class HistoryTest extends AppTestCase {

	/**
	 * Every expected day in these tests is counted back from this date.
	 */
	private final LocalDate today = LocalDate.now();

	@Test
	public void noticeHistoryListsTheChosenDayAndOpensANotice() {
		Activity history = open(NotificationHistoryActivity.class, "通知历史");
		// The month wheel shows the names in Const.months, so the month numbered n is at index n -
		// 1.
		assertEquals(List.of("" + today.getYear(), Const.months[today.getMonthValue() - 1], "" + today.getDayOfMonth()),
				List.of(chosen(history, R.id.year), chosen(history, R.id.month), chosen(history, R.id.day)));
		history.findViewById(R.id.notify_time_ok).performClick();
		ListView list = (ListView) history.findViewById(R.id.notifyhistory_listview);
		waitFor(() -> Screens.texts(list).containsAll(List.of("家长会通知", "明日带好运动服", "春游报名")));

		// Yesterday's list must replace today's rather than add to it, as the assertFalse below
		// checks.
		pickDay(history, today.minusDays(1), R.id.notify_time_ok);
		waitFor(() -> Screens.texts(list).containsAll(List.of("期中考试安排", "校服订购", "安全教育周", "图书馆开放时间")));
		assertFalse(Screens.texts(list).contains("家长会通知"));

		// The first row of yesterday's notices carries id 4, passed on in the "notifyId" extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = waitForStarted(history);
		assertEquals(NotifyContentActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(4, started.getIntExtra("notifyId", -1));
	}

	@Test
	public void aDayWithoutNoticesClearsTheListAndSaysSo() {
		Activity history = open(NotificationHistoryActivity.class, "通知历史");
		history.findViewById(R.id.notify_time_ok).performClick();
		ListView list = (ListView) history.findViewById(R.id.notifyhistory_listview);
		waitFor(() -> Screens.texts(list).contains("家长会通知"));

		// Two days back has no notices, so the rows from today must disappear.
		pickDay(history, today.minusDays(2), R.id.notify_time_ok);
		waitForToast("当天没有通知");
		waitFor(() -> Screens.texts(list).isEmpty());
		// The adapter is checked as well, so the empty screen is not merely rows being hidden.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void homeworkHistoryListsTheChosenDayAndOpensOne() {
		Activity history = open(HomeworkHistoryActivity.class, "作业历史");
		history.findViewById(R.id.history_time_ok).performClick();
		ListView list = (ListView) history.findViewById(R.id.homeworkhistory_listview);
		waitFor(() -> Screens.texts(list).containsAll(List.of("背诵古诗两首", "口算练习第3页")));

		// The homework screen uses its own OK button id, passed in so pickDay serves both screens.
		pickDay(history, today.minusDays(1), R.id.history_time_ok);
		waitFor(() -> Screens.texts(list).containsAll(List.of("抄写单词", "阅读理解练习", "应用题五道")));
		assertFalse(Screens.texts(list).contains("背诵古诗两首"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent started = waitForStarted(history);
		assertEquals(HomeWorkContentActivity.class.getName(), started.getComponent().getClassName());
		// The first of yesterday's homework rows carries id 3, passed on in the "homeworkId"
		// extra.
		assertEquals(3, started.getIntExtra("homeworkId", -1));
	}

	@Test
	public void theDayWheelFollowsTheMonthsLength() {
		Activity history = open(HomeworkHistoryActivity.class, "作业历史");
		WheelView month = (WheelView) history.findViewById(R.id.month);
		WheelView day = (WheelView) history.findViewById(R.id.day);
		// Spinning back by the current index always lands on index 0, January, whatever month
		// today is.
		spin(month, -month.getCurrentItem()); // January
		// A drag past the last item stops at it, so January's day wheel settles on 31.
		spin(day, 31);
		assertEquals("31", chosen(history, R.id.day));
		// Three steps from January reach April; its 30 days pull the chosen day down from 31 to
		// 30.
		spin(month, 3); // April
		assertEquals(List.of("四月", "30"), List.of(chosen(history, R.id.month), chosen(history, R.id.day)));
		// Dragging further cannot pass April's last day.
		spin(day, 5);
		assertEquals("30", chosen(history, R.id.day));
	}

	/** Signs in, picks the menu entry on the main screen, opens what it starts and its wheels. */
	private static Activity open(Class<? extends Activity> type, String menuTitle) {
		MainTabActivity main = signIn();
		// The menu handler is called directly with an item that carries only the entry's title.
		main.onMenuItemSelected(0, new ActionMenuItem(main, 0, 0, 0, 0, menuTitle));
		Intent intent = waitForStarted(main);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Opening the wheels here also checks that the wheel layout appears.
		showWheels(activity);
		return activity;
	}

	private static String chosen(Activity activity, int wheel) {
		return ((TextView) ((WheelView) activity.findViewById(wheel)).getCurrentItemView()).getText().toString();
	}

	/** Shows the wheels again with the date item, moves them to the date and presses OK. */
	private void pickDay(Activity activity, LocalDate date, int ok) {
		showWheels(activity);
		WheelView month = (WheelView) activity.findViewById(R.id.month);
		WheelView day = (WheelView) activity.findViewById(R.id.day);
		// The year wheel is taken to rest on today's year, while month and day are moved from
		// whatever item they show now.
		spin((WheelView) activity.findViewById(R.id.year), date.getYear() - today.getYear());
		spin(month, date.getMonthValue() - 1 - month.getCurrentItem());
		// Computed after the month spin, because a month change can shorten the day wheel and move
		// its current item.
		spin(day, date.getDayOfMonth() - 1 - day.getCurrentItem());
		activity.findViewById(ok).performClick();
	}

	/** Taps the action bar's date item. */
	private static void showWheels(Activity activity) {
		ArrayList<View> dateItem = new ArrayList<View>();
		// The date action item is found by its content description "date".
		activity.getWindow().getDecorView().findViewsWithText(dateItem, "date", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		dateItem.get(0).performClick();
		// The wheels appear only after the tap has been handled, so the test waits until the
		// layout is shown.
		waitFor(() -> activity.findViewById(R.id.wheel_layout).isShown());
	}

	/** A finger drags the wheel by whole items (steps > 0 brings later items to the middle) and lets go. */
	private static void spin(WheelView wheel, int steps) {
		if (steps == 0) {
			return;
		}
		shadowOf(Looper.getMainLooper()).idle(); // the screen is laid out before the finger lands
		int[] at = new int[2];
		wheel.getLocationInWindow(at);
		// The drag starts at the wheel's centre in window coordinates, since the events are
		// dispatched from the root view.
		float x = at[0] + wheel.getWidth() / 2f;
		float y = at[1] + wheel.getHeight() / 2f;
		// The extra half item carries the drag past the midpoint between items; for example, steps
		// 2 with 40-pixel items gives to = y - 2.5 * 40 = y - 100.
		float to = y - (steps + Math.signum(steps) / 2) * wheel.getCurrentItemView().getHeight();
		View root = wheel.getRootView();
		long down = SystemClock.uptimeMillis();
		touch(root, down, down, MotionEvent.ACTION_DOWN, x, y);
		// The two moves share one down time, so the wheel sees a single gesture from one finger.
		touch(root, down, down + 50, MotionEvent.ACTION_MOVE, x, to);
		touch(root, down, down + 2000, MotionEvent.ACTION_MOVE, x, to); // held still: no fling
		touch(root, down, down + 2000, MotionEvent.ACTION_UP, x, to);
	}

	private static void touch(View root, long down, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		// Fails the test when no view consumes the event, so a touch that misses the wheel is
		// caught.
		assertTrue(root.dispatchTouchEvent(event));
		event.recycle();
	}
}
