/*
 * Base activity on the Sherlock action bar, giving subclasses a Handler and an empty click
 * callback.
 */
package com.rentavel.activity;

import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;

public class BaseActivity extends SherlockActivity implements View.OnClickListener {

	protected Handler mHandler = new Handler();

	@Override
	public void onClick(View v) {
	}

}
