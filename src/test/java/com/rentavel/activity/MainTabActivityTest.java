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
		String[] ids = {"notice", "homework", "attendance"};
		Class<?>[] pages = {NotificationActivity.class, HomeWorkActivity.class, AttendanceActivity.class};
		assertEquals(3, pager.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			assertSame(pages[i], page(main, ids[i]).getClass());
			assertSame(page(main, ids[i]).getWindow().getDecorView(), pager.getAdapter().instantiateItem(pager, i));
		}

		ActionBar bar = main.getSupportActionBar();
		bar.selectTab(bar.getTabAt(2));
		assertEquals(2, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(1, bar.getSelectedNavigationIndex());

		// the server holds version 2 of this app, the app is version 1
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，现在更新吗？", shadowOf(dialog).getMessage().toString());
	}
}
