package com.rentavel.image;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/** ViewPager for PhotoView pages: a zoomed page can make the pager's touch handling throw. */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
