/*
 * Drives the notice page of the main screen: listing and paging notices, and showing read and
 * unread rows in their colours. Other tests open a notice with its images, copy its text, reply,
 * and delete by long press. openNotices signs in, takes the page, unwraps the pull list and waits
 * for the ten-row first page. row, rowColour and longPressAndDelete then address that list by data
 * index plus the header count. SchoolServer is set per test to rewrite, refuse or break answers,
 * and is asked afterwards about read flags and whether a notice still exists.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.Screens;
import com.rentavel.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import schoolserver.SchoolServer;

public class NotificationTest extends AppTestCase {

	/**
	 * Path of the notice list request, used both for retrying failed loads and for rewriting the
	 * list's answers.
	 */
	private static final String LIST = "/pis/rest/notice/getList.json";

	private NotificationActivity notices;
	private PullToRefreshListView pullList;
	private ListView list;

	private void openNotices() throws Exception {
		notices = (NotificationActivity) page(signIn(), "notice");
		pullList = (PullToRefreshListView) notices.findViewById(R.id.notify_listview);
		list = pullList.getRefreshableView();
		waitFor(() -> rows(list).size() == 10);
	}

	private View row(int index) {
		// A null convert view makes the adapter build a fresh row, so it reflects current data
		// such as read state.
		return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
	}

	private int rowColour(int index) {
		// getCurrent gives the drawable actually shown, which for a state-based background is the
		// one for the row's present state. Its fill colour is compared.
		GradientDrawable shape = (GradientDrawable) row(index).getBackground().getCurrent();
		return shape.getColor().getDefaultColor();
	}

	private void longPressAndDelete(int index) {
		int position = list.getHeaderViewsCount() + index;
		list.getOnItemLongClickListener().onItemLongClick(list, row(index), position, 0);
		// The latest popup is the one the long press opened; clicking its content view asks for
		// the delete.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
	}

	@Test
	public void firstPageNewestFirstWithReadAndUnreadColours() throws Exception {
		openNotices();
		List<String> rows = rows(list);
		assertTrue(rows.get(0), rows.get(0).contains("家长会通知") && rows.get(0).contains("from :陈老师"));
		assertTrue(rows.get(9), rows.get(9).contains("作文比赛"));
		int unread = notices.getResources().getColor(R.color.row_unread);
		int read = notices.getResources().getColor(R.color.row_read);
		// The colours must differ, or the checks below would pass whatever the read state.
		assertFalse(unread == read);
		assertEquals(unread, rowColour(0));
		// In the server's first page, notice 1 (row 0) is unread and row 4 is already read.
		assertEquals(read, rowColour(4));
	}

	@Test
	public void pullLoadsTheNextPageThenNoMore() throws Exception {
		openNotices();
		pull(pullList);
		// One pull adds a second page of four: 10 + 4 = 14.
		waitFor(() -> rows(list).size() == 14);
		assertTrue(rows(list).get(13).contains("学期校历"));

		pull(pullList);
		waitForToast("没有更多通知了");
		// After the toast the list must also stop refreshing, still with fourteen rows.
		waitFor(() -> !pullList.isRefreshing());
		assertEquals(14, rows(list).size());
	}

	@Test
	public void failedLoadsAreAskedForAgainOnTheNextPull() throws Exception {
		pullsAfterFailures("notice", R.id.notify_listview, LIST, 10, 14);
	}

	/** The server leaves out the first notice's time: it is listed with the others, without a time. */
	@Test
	public void aNoticeWithoutATimeIsListedWithTheOthers() throws Exception {
		// The regex drops the first "createTime" field with its digits and trailing comma. That
		// field belongs to the first notice in the answer, which is row 0.
		SchoolServer.rewriteAnswers(LIST, answer -> answer.replaceFirst("\"createTime\":\\d+,", ""));
		openNotices();
		assertTrue(rows(list).get(0), rows(list).get(0).contains("家长会通知") && rows(list).get(0).contains("from :陈老师"));
	}

	@Test
	public void readANoticeViewImagesCopyAndReply() throws Exception {
		openNotices();
		// The click position counts header views, while row(0) is counted from the data.
		list.performItemClick(row(0), list.getHeaderViewsCount(), 0);
		Intent open = waitForStarted(notices);
		NotifyContentActivity content = Robolectric.buildActivity(NotifyContentActivity.class, open).setup().get();
		TextView body = (TextView) content.findViewById(R.id.notify_content);
		waitFor(() -> body.length() > 0);
		List<String> texts = Screens.texts(content.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("家长会通知") && texts.contains("发送者: 陈老师")
				&& texts.stream().anyMatch(t -> t.startsWith("时间: 20")));
		String shown = body.getText().toString().trim();
		assertEquals("各位家长：\n\n家长会通知，请留意。（通知 1）", shown);
		// Opening the notice sets notice 1's read flag on the server.
		assertTrue(SchoolServer.readFlag(1));

		Gallery gallery = (Gallery) content.findViewById(R.id.notifycontent_gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Tapping the second image should open the pager on index 1.
		gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
		Intent images = waitForStarted(content);
		assertEquals(ImagePagerActivity.class.getName(), images.getComponent().getClassName());
		assertTrue(images.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES")[1].endsWith("seed_n1_big_2.png"));
		ImagePagerActivity viewer = Robolectric.buildActivity(ImagePagerActivity.class, images).setup().get();
		ViewGroup frame = (ViewGroup) viewer.findViewById(android.R.id.content);
		// The viewer's content frame holds its ViewPager as first child; item 1 shows it opened on
		// the tapped image.
		assertEquals(1, ((ViewPager) frame.getChildAt(0)).getCurrentItem());

		body.performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_btn).performClick();
		ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		content.onOptionsItemSelected(new ActionMenuItem(content, 0, R.id.menu_detail_send, 0, 0, "回复"));
		Intent reply = waitForStarted(content);
		SendMessageActivity send = Robolectric.buildActivity(SendMessageActivity.class, reply).setup().get();
		assertTrue(Screens.texts(send.getWindow().getDecorView()).contains("陈老师"));
		// The reply is addressed by the notice sender's id, 501 in the server's data.
		assertEquals(501, reply.getIntExtra("senderId", 0));

		// Back on the list, row 0 is drawn in the read colour after being opened.
		assertEquals(notices.getResources().getColor(R.color.row_read), rowColour(0));
	}

	@Test
	public void longPressDeletesOnTheServerAndFromTheList() throws Exception {
		openNotices();
		// Data index 1 is notice 2, which the server checks below.
		longPressAndDelete(1);
		waitForToast("删除通知成功");
		assertFalse(SchoolServer.noticeExists(2));
		assertEquals(9, rows(list).size());
		assertFalse(rows(list).toString().contains("明日带好运动服"));
	}

	/** Refused, or answered with an error page or nothing: the failure toast, the row stays. */
	@Test
	public void aRefusedOrBrokenDeleteKeepsTheRow() throws Exception {
		openNotices();
		SchoolServer.setDeleteFails(true);
		longPressAndDelete(1);
		waitForToast("数据库删除通知失败,请重新尝试！");
		assertTrue(SchoolServer.noticeExists(2));
		for (String broken : List.of("<html><body>502 Bad Gateway</body></html>", "")) {
			// Each pass makes every delete answer an error page, then an empty body. Both must
			// count as a failure.
			SchoolServer.rewriteAnswers("/school_pis/rest/notice/remove.json", answer -> broken);
			int toasts = ShadowToast.shownToastCount();
			longPressAndDelete(1);
			// The failure toast was already shown once, so the test waits for a new toast by count
			// rather than by text.
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("数据库删除通知失败,请重新尝试！", latestToast());
		}
		// After the refusal and both broken answers, the row is still second in the list.
		assertTrue(rows(list).get(1).contains("明日带好运动服"));
	}
}
