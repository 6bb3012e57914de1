/*
 * Tests the attendance page of the main screen against the seeded school server. The first load
 * shows 10 rows, a pull adds a second page of 5, and one more pull only toasts that there is
 * nothing more. Failed loads are asked for again by later pulls.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rentavel.AppTestCase;
import com.rentavel.R;

import org.junit.Test;

import java.time.LocalDate;
import java.util.List;

public class AttendanceTest extends AppTestCase {

	@Test
	public void recordsWithTimesInAndOutThenNextPageThenNoMore() throws Exception {
		AttendanceActivity attendance = (AttendanceActivity) page(signIn(), "attendance");
		PullToRefreshListView pullList = (PullToRefreshListView) attendance.findViewById(R.id.attendance_listview);
		ListView list = pullList.getRefreshableView();
		waitFor(() -> rows(list).size() == 10);
		List<String> rows = rows(list);
		// Row strings end with a space, because rows() appends one after each text view.
		String yesterday = LocalDate.now().minusDays(1).toString();
		assertTrue(rows.get(0), rows.get(0).contains(LocalDate.now().toString()) && rows.get(0).contains("进入围栏"));
		assertEquals("离开围栏 " + yesterday + " 16:30:00 ", rows.get(1));
		assertEquals("进入围栏 " + yesterday + " 07:50:00 ", rows.get(2));

		// Each pull asks for the next page; 10 + 5 rows means the second page holds 5.
		pull(pullList);
		waitFor(() -> rows(list).size() == 15);
		pull(pullList);
		waitForToast("没有更多考勤记录了");
		// The final pull must leave the list unchanged at 15 rows.
		assertEquals(15, rows(list).size());
	}

	@Test
	public void failedLoadsAreAskedForAgainOnTheNextPull() throws Exception {
		// The arguments are the page id, the list view, the request path whose answers are
		// blanked, and the row counts after one page (10) and after two (15).
		pullsAfterFailures("attendance", R.id.attendance_listview, "/pis/rest/attendance/get.json", 10, 15);
	}
}
