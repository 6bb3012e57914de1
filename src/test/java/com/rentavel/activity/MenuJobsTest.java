/*
 * Covers the jobs behind MainTabActivity's options menu: checking for and downloading an update,
 * opening or fetching the safety app, sending feedback and showing the about page. Each test signs
 * in and picks an item by title through menu(). It then waits for what the job produces: a dialog
 * matched by message, a started intent, a toast, or a log line under "MyInfo". Download tests call
 * mountStorage first, and the saved files are compared byte for byte with what SchoolServer
 * serves.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.utils.ShareData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import schoolserver.SchoolServer;

/** Update, location, feedback and about from MainTabActivity's menu. */
public class MenuJobsTest extends AppTestCase {

	/**
	 * MIME type of an Android package; the install intents below must carry it.
	 */
	private static final String APK = "application/vnd.android.package-archive";

	@Test
	public void updateDownloadsTheNewerVersionAndStartsTheInstaller() throws Exception {
		mountStorage();
		SchoolServer.setAppVersion(3, 7);
		MainTabActivity main = signIn();
		// the check on start finds version 7 (the app is 1) and offers it, or to quit
		AlertDialog onStart = waitForDialog("发现新版本，现在更新吗？");
		assertEquals("退出", onStart.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		// Cancelling the start-up offer means the next showing dialog with the same message comes
		// from the menu item. Only its negative button differs.
		onStart.cancel();

		menu(main, R.string.common_update);
		AlertDialog offer = waitForDialog("发现新版本，现在更新吗？");
		assertEquals("下次再说", offer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent install = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File(Const.UPDATEFILE)), install.getData());
		assertEquals(APK, install.getType());
		// The saved file must equal the served apk byte for byte, so a partial download fails
		// here.
		assertArrayEquals(served("parent_7.apk"), Files.readAllBytes(new File(Const.UPDATEFILE).toPath()));
	}

	@Test
	public void updateSaysAlreadyNewestWhenTheServerHasNoNewerVersion() {
		SchoolServer.setAppVersion(3, 1);
		MainTabActivity main = signIn();
		menu(main, R.string.common_update);
		AlertDialog dialog = waitForDialog("当前已是最新版本！");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the pending main-thread work of the click, such as dismissing the dialog,
		// before isShowing is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void updateWithoutAnswerShowsNothing() {
		SchoolServer.setAppVersion(3, 1);
		MainTabActivity main = signIn();
		// The start-up check must finish before the server stops, or its outcome would mix with
		// that of the menu check.
		waitFor(() -> logged("已经是最新版本")); // the check on start is over
		SchoolServer.stop();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		int toasts = ShadowToast.shownToastCount();
		menu(main, R.string.common_update);
		waitFor(() -> logged("获取更新失败"));
		// The same latest dialog and the same toast count show that the failed check only logs.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void locationWithoutTheSafetyAppDownloadsAndOpensIt() throws Exception {
		mountStorage();
		MainTabActivity main = signIn();
		// a phone without the safety app, but with a package installer
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName installer = new ComponentName("com.android.packageinstaller", "InstallStart");
		IntentFilter apks = new IntentFilter(Intent.ACTION_VIEW);
		apks.addCategory(Intent.CATEGORY_DEFAULT);
		apks.addDataType(APK);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(installer, apks);

		menu(main, R.string.common_location);
		waitForDialog("现在下载学生安全卫士么？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Intent open = waitForStarted(main);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(new File(Const.APKFILENAME)), open.getData());
		assertEquals(APK, open.getType());
		assertArrayEquals(served("safety_1.apk"), Files.readAllBytes(new File(Const.APKFILENAME).toPath()));
	}

	/** The safety app is handed the login only when it is signed like this app. */
	@Test
	public void locationHandsTheLoginOnlyToASafetyAppSignedLikeThisApp() {
		MainTabActivity main = signIn();
		ShadowPackageManager packages = shadowOf(main.getPackageManager());
		// The two signatures only need to differ from each other; their bytes do not matter.
		Signature ours = new Signature("0a0b0c");
		packages.getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {ours};
		menu(main, R.string.common_location); // not installed
		Intent open = waitForStarted(main);
		assertNull(open.getStringExtra("password"));

		PackageInfo safety = new PackageInfo();
		// The intent started for the missing app names its package, so that name is reused to
		// install a package for it.
		safety.packageName = open.getComponent().getPackageName();
		safety.signatures = new Signature[] {new Signature("0d0e0f")};
		// Installed, but signed differently from this app: still no password.
		packages.installPackage(safety);
		menu(main, R.string.common_location);
		assertNull(waitForStarted(main).getStringExtra("password"));

		// Now the signatures match, so the login is handed over in the extras.
		packages.getInternalMutablePackageInfo(safety.packageName).signatures = new Signature[] {ours};
		menu(main, R.string.common_location);
		open = waitForStarted(main);
		assertEquals("parent1", open.getStringExtra("username"));
		assertEquals("123456", open.getStringExtra("password"));
	}

	@Test
	public void feedbackIsStoredAndTheServersMessageShown() {
		MainTabActivity main = signIn();
		menu(main, R.string.common_feedback);
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, waitForStarted(main))
				.setup().get();
		((EditText) feedback.findViewById(R.id.feedback_content)).setText("希望增加成绩查询");
		feedback.findViewById(R.id.feedback_submit).performClick();
		waitForToast("反馈成功，感谢您的意见");
		SchoolServer.Feedback stored = SchoolServer.feedbacks().get(0);
		assertEquals("希望增加成绩查询", stored.content());
		// The stored ukey must equal the one the app keeps in ShareData.
		assertEquals(ShareData.getShareStringData(Const.Ukey), stored.params().get("ukey"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void aboutShowsTheAboutPage() throws Exception {
		MainTabActivity main = signIn();
		menu(main, R.string.common_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, waitForStarted(main)).setup().get();
		WebView web = (WebView) about.findViewById(R.id.about_webview);
		// Robolectric's WebView only records the URL, so the page is fetched directly to check
		// what the server serves there.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		assertEquals(200, page.getResponseCode());
		assertEquals("text/html;charset=UTF-8", page.getContentType());
		String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(html, html.contains("<h1>家校平台</h1>") && html.contains("家长端") && html.contains("版本：2"));
	}

	private static void menu(MainTabActivity main, int title) {
		// The ids are zero; the title alone selects the job.
		main.onMenuItemSelected(0, new ActionMenuItem(main, 0, 0, 0, 0, main.getString(title)));
	}

	private static AlertDialog waitForDialog(String message) {
		// A one-element array lets the lambda hand back the dialog it found, since captured locals
		// must be effectively final.
		AlertDialog[] found = new AlertDialog[1];
		waitFor(() -> {
			found[0] = ShadowAlertDialog.getLatestAlertDialog();
			// Requiring isShowing skips a cancelled dialog with the same message, such as the
			// start-up offer in the update test.
			return found[0] != null && found[0].isShowing() && message.equals(shadowOf(found[0]).getMessage());
		});
		return found[0];
	}

	private static byte[] served(String apk) throws Exception {
		// Reads the apk from the server's app URL, giving the exact bytes a download should have
		// saved.
		try (InputStream in = new URL(SchoolServer.APP_URL_BASE + apk).openStream()) {
			return in.readAllBytes();
		}
	}

	private static boolean logged(String text) {
		// Matches whole log messages under the tag, not substrings.
		return ShadowLog.getLogsForTag("MyInfo").stream().anyMatch(l -> text.equals(l.msg));
	}

	/** External storage as a phone has it (Robolectric's is "removed", and a new folder each test). */
	private static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// mkdirs also creates missing parents and does nothing when the folder exists.
		new File(Const.STORAGEURL).mkdirs();
	}
}
