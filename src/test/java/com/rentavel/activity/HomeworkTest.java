/*
 * Drives the homework page that the main screen hosts, with a signed-in session against
 * SchoolServer. openHomework signs in, looks up the page and unwraps the pull-to-refresh list. It
 * then waits for the first ten rows, so each test starts from a loaded first page held in the
 * shared fields. The tests pull for further pages, retry failed loads through the shared
 * pullsAfterFailures helper, and tap a row to follow it to the detail screen and its image viewer.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentavel.AppTestCase;
import com.rentavel.R;
import com.rentavel.Screens;
import com.rentavel.image.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class HomeworkTest extends AppTestCase {

	private HomeWorkActivity homework;
	private PullToRefreshListView pullList;
	private ListView list;

	private void openHomework() throws Exception {
		homework = (HomeWorkActivity) page(signIn(), "homework");
		pullList = (PullToRefreshListView) homework.findViewById(R.id.homework_listview);
		list = pullList.getRefreshableView();
		// Ten rows is the first page the server returns; later counts build on it, ten then twelve
		// after one pull.
		waitFor(() -> rows(list).size() == 10);
	}

	@Test
	public void firstPageThenNextPageThenNoMore() throws Exception {
		openHomework();
		assertTrue(rows(list).get(0), rows(list).get(0).contains("背诵古诗两首") && rows(list).get(0).contains("语文"));
		pull(pullList);
		waitFor(() -> rows(list).size() == 12);
		assertTrue(rows(list).get(11).contains("复习第一单元"));

		pull(pullList);
		// The second pull finds nothing more, so a toast appears and the row count stays at
		// twelve.
		waitForToast("没有更多作业了");
		assertEquals(12, rows(list).size());
	}

	@Test
	public void failedLoadsAreAskedForAgainOnTheNextPull() throws Exception {
		pullsAfterFailures("homework", R.id.homework_listview, "/pis/rest/homework/getRecent.json", 10, 12);
	}

	@Test
	public void tapShowsTheHomeworkWithItsImages() throws Exception {
		openHomework();
		// The list may carry header views ahead of its data, so the first homework item sits at
		// the header count, not at zero.
		int position = list.getHeaderViewsCount();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		Intent open = waitForStarted(homework);
		// The click only records an intent, so the detail screen is built from that intent here.
		HomeWorkContentActivity content = Robolectric.buildActivity(HomeWorkContentActivity.class, open).setup().get();
		TextView body = (TextView) content.findViewById(R.id.notify_content);
		waitFor(() -> body.length() > 0);
		List<String> texts = Screens.texts(content.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("背诵古诗两首") && texts.contains("科目： 语文")
				&& texts.stream().anyMatch(t -> t.startsWith("时间： 20")));
		assertEquals("背诵古诗两首，明天上交。", body.getText().toString().trim());

		Gallery gallery = (Gallery) content.findViewById(R.id.notifycontent_gallery);
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		Intent images = waitForStarted(content);
		assertEquals(ImagePagerActivity.class.getName(), images.getComponent().getClassName());
		// The single gallery image opens the pager, which gets the large image's path first in its
		// array.
		assertTrue(images.getStringArrayExtra("com.nostra13.example.universalimageloader.IMAGES")[0].endsWith("seed_h1_big_1.png"));
	}
}
