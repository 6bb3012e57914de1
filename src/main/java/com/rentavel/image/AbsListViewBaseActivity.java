/*
 * Abstract activity base that gives subclasses a shared AbsListView field to assign.
 */
package com.rentavel.image;

import android.widget.AbsListView;

public abstract class AbsListViewBaseActivity extends BaseActivity {
	protected AbsListView listView;
}
