/*
 * Checks that MainTabActivity hosts the notice, homework and attendance pages in a ViewPager. Tab
 * and pager stay on the same index whichever of them is changed. An update check on start offers
 * the server's newer version.
 */
package com.rentavel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.rentavel.AppTestCase;
import com.rentavel.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainTabActivityTest extends AppTestCase {

	@Test
	public void threeHostedPagesKeptInStepWithTheTabsAndAnUpdateCheck() throws Exception {
		MainTabActivity main = signIn();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		ActionBar bar = main.getSupportActionBar();
		String[] ids = {"notice", "homework", "attendance"};
		Class<?>[] pages = {NotificationActivity.class, HomeWorkActivity.class, AttendanceActivity.class};
		assertEquals(3, pager.getAdapter().getCount());
		// Walking the tabs from last to first makes each selection differ from the one before it.
		for (int i = 2; i >= 0; i--) {
			bar.selectTab(bar.getTabAt(i));
			assertEquals(i, pager.getCurrentItem());
			assertSame(pages[i], page(main, ids[i]).getClass());
			// The page's window content is parented by the pager itself, so the hosted page lives
			// inside it.
			assertSame(pager, page(main, ids[i]).getWindow().getDecorView().getParent());
		}
		// The other direction: moving the pager selects the matching tab.
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());

		// the server holds version 2 of this app, the app is version 1
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，现在更新吗？", shadowOf(dialog).getMessage().toString());
	}
}
