package com.rentavel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import com.rentavel.activity.LoginActivity;
import com.rentavel.activity.MainTabActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import schoolserver.SchoolServer;

/** Host support for the tests: the server replacement, waiting for the app's tasks, signing in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void startServer() {
		SchoolServer.start();
		SchoolServer.reset();
	}

	/**
	 * Lets the tasks this test started end before the next test: the AsyncTasks, and every other
	 * thread running the app's (or its libraries') code; a sleeping one is woken so that its loop
	 * goes on. What they post to the main looper runs here, not in the next test's set-up.
	 */
	@After
	public void finishAppTasks() {
		waitForAppTasks();
	}

	/** Waits until the app's tasks have ended and what they posted to the main looper has run. */
	public static void waitForAppTasks() {
		int[] quietChecks = {0};
		waitFor(() -> (quietChecks[0] = appTasksRunning() ? 0 : quietChecks[0] + 1) == 2);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean appTasksRunning() {
		boolean running = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey() != Thread.currentThread() && runsAppCode(thread.getValue())) {
				running = true;
				if (thread.getValue().length > 0 && thread.getValue()[0].getMethodName().startsWith("sleep")) {
					thread.getKey().interrupt();
				}
			}
		}
		return running;
	}

	private static boolean runsAppCode(StackTraceElement[] stack) {
		for (StackTraceElement frame : stack) {
			String name = frame.getClassName();
			if (name.startsWith("com.rentavel.") || name.startsWith("com.galhttprequest.") || name.startsWith("com.nostra13.")) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (the app's tasks run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not reached");
	}

	public static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(latestToast()));
	}

	/** The next Activity the given one starts. */
	public static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	public static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	public static void clickLogin(LoginActivity login, String username, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_pwd)).setText(password);
		((Button) login.findViewById(R.id.login_loginbtn)).performClick();
	}

	/** Signs the seeded bound parent in through LoginActivity and opens the main screen it starts. */
	public static MainTabActivity signIn() {
		LoginActivity login = openLogin();
		clickLogin(login, "parent1", "123456");
		Intent intent = waitForStarted(login);
		assertNotNull(intent.getComponent());
		long checks = updateChecks();
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, intent).setup().get();
		// the update check on start ends (and shows its dialog, if any) before the test goes on
		waitFor(() -> updateChecks() > checks);
		return main;
	}

	private static long updateChecks() {
		return ShadowLog.getLogsForTag("MyInfo").stream()
				.filter(l -> List.of("有更新版本", "已经是最新版本", "获取更新失败").contains(l.msg)).count();
	}

	/** A page MainTabActivity hosts in its LocalActivityManager: "notice", "homework" or "attendance". */
	public static Activity page(MainTabActivity main, String id) throws ReflectiveOperationException {
		Field manager = MainTabActivity.class.getDeclaredField("manager");
		manager.setAccessible(true);
		return ((LocalActivityManager) manager.get(main)).getActivity(id);
	}

	/** What a released pull does: the list turns to refreshing and calls the listener the app set. */
	@SuppressWarnings("unchecked")
	public static void pull(PullToRefreshBase<ListView> list) throws ReflectiveOperationException {
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		list.setRefreshing(false);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
	}

	/**
	 * The main screen's page opens while the server's answers to path are empty, so its first page
	 * fails: a pull asks for page 1 again; a failed pull stops refreshing, and the next pull asks
	 * for that page again.
	 */
	public static void pullsAfterFailures(String page, int listId, String path, int onePage, int twoPages)
			throws ReflectiveOperationException {
		SchoolServer.rewriteAnswers(path, answer -> "");
		PullToRefreshListView pullList = (PullToRefreshListView) page(signIn(), page).findViewById(listId);
		ListView list = pullList.getRefreshableView();
		waitForAppTasks();
		SchoolServer.rewriteAnswers(path, UnaryOperator.identity());
		pull(pullList);
		waitFor(() -> rows(list).size() == onePage && !pullList.isRefreshing());
		SchoolServer.rewriteAnswers(path, answer -> "");
		pull(pullList);
		waitFor(() -> !pullList.isRefreshing());
		SchoolServer.rewriteAnswers(path, UnaryOperator.identity());
		pull(pullList);
		waitFor(() -> rows(list).size() == twoPages);
	}

	/** The visible texts of each data row of a list, as its adapter draws the row (pull header left out). */
	public static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(rowTexts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	private static String rowTexts(View view) {
		String texts = "";
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			texts = ((TextView) view).getText() + " ";
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts += rowTexts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}

	/** The next Activity the given one starts for a result. */
	public static IntentForResult waitForStartedForResult(Activity activity) {
		IntentForResult[] started = new IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		return started[0];
	}
}
