/*
 * Shows a student's attendance records, each an entry into or exit from a fence, in a
 * pull-to-refresh list that loads ten records a page. onCreate builds a request from values read
 * through ShareData and starts a GetAttendanceTask that carries a message with what 0. Each pull
 * raises the page number and starts another task with what 1. The handler applies each result on
 * the UI thread: what 0 replaces the list, and what 1 appends to it. Case 0 winds the page number
 * back on failure, and case 1 also winds it back on an empty page.
 */
package com.rentavel.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Attendance;
import com.rentavel.task.GetAttendanceTask;
import com.rentavel.utils.ShareData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 考勤记录
 * 
 */
public class AttendanceActivity extends Activity {

	private static final String TAG = AttendanceActivity.class.getSimpleName();
	private static final boolean SHOW_LOG = true;
	private ActionBar actionbar;

	// 刷新的listview
	private PullToRefreshListView mListView;
	// 实际添加适配器的listview
	private ListView actualListView;
	// 考勤数组
	private ArrayList<Attendance> mAttList;
	// 添加的考勤记录数组
	private ArrayList<Attendance> mAddAttList;

	// 适配器
	private AttendanceAdapter mAdapter;

	private int mParentId;

	// 当前页码
	private int mPageNo = 1;

	/**
	 * Created while the activity is constructed on the UI thread, so the list and adapter changes
	 * below run on that thread. msg.what tells the first load (0) from a pull (1), arg1 > 0 is
	 * read as success, and obj as the list of records.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// The result is applied only when arg1 is positive and obj holds a list.
				if (msg.arg1 > 0 && msg.obj != null) {
					mAttList = (ArrayList<Attendance>) msg.obj;
					// An empty first page keeps the empty list attached in initView.
					if (mAttList.size() > 0) {
						mAdapter.setData(mAttList, AttendanceActivity.this);
						actualListView.setAdapter(mAdapter);
					}
					mListView.onRefreshComplete();
				} else {
					// The first page failed: the next pull asks for page 1 again.
					mPageNo--;
				}
				break;
			// 上拉更新
			case 1:
				if (msg.arg1 > 0 && msg.obj != null) {
					mAddAttList = (ArrayList<Attendance>) msg.obj;
					if (mAddAttList.size() > 0) {
						// setData is repeated because case 0 may have replaced mAttList with the
						// task's empty list while the adapter still holds the list from initView.
						mAttList.addAll(mAddAttList);
						mAdapter.setData(mAttList, AttendanceActivity.this);
						mAdapter.notifyDataSetChanged();
					} else {
						// An empty page undoes the increment from onRefresh, so the next pull asks
						// for the same page again. For example, with 25 records, page 3 returns 5
						// records and page 4 returns none, which leaves mPageNo at 3.
						mPageNo--;
						Toast.makeText(AttendanceActivity.this,
								R.string.att_over, Toast.LENGTH_LONG).show();
					}
				} else {
					// The page failed: the next pull asks for it again.
					mPageNo--;
				}
				// Runs for every outcome of a pull, so the refresh indicator stops even when the
				// page fails or is empty.
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.attendance);

		// Must run before the task starts, so that the handler finds mListView, actualListView and
		// mAdapter set.
		initView();

		// ps is the page size and cp is the page number, which starts at 1. ukey and stuid are
		// read through ShareData on each request.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ukey", ShareData.getShareStringData(Const.Ukey));
		params.put("stuid",
				String.valueOf(ShareData.getShareIntData("studentId")));
		params.put("ps", "10");
		params.put("cp", String.valueOf(mPageNo));

		// 第一次加载
		new GetAttendanceTask(this, mHandler.obtainMessage(0))
				.execute(params);
	}

	/**
	 * Attaches an adapter over an empty list, so the view has an adapter before any data arrives.
	 */
	private void initView() {
		mListView = (PullToRefreshListView) findViewById(R.id.attendance_listview);
		mListView.setOnRefreshListener(refreshListener);
		actualListView = mListView.getRefreshableView();

		mAttList = new ArrayList<Attendance>();
		mAdapter = new AttendanceAdapter();
		mAdapter.setData(mAttList, this);
		actualListView.setAdapter(mAdapter);
	}

	// 刷新考勤列表
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Incremented before the request. Case 1 of the handler undoes it when the page comes
			// back empty or fails.
			mPageNo++;

			// Uses the same parameters as onCreate except cp, which is now the raised page number.
			// For example, the first pull after the initial load asks for cp=2.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ukey", ShareData.getShareStringData(Const.Ukey));
			params.put("stuid",
					String.valueOf(ShareData.getShareIntData("studentId")));
			params.put("ps", "10");
			params.put("cp", String.valueOf(mPageNo));

			new GetAttendanceTask(AttendanceActivity.this,
					mHandler.obtainMessage(1)).execute(params);
		}
	};

	/**
	 * Keeps a reference to the caller's list, not a copy, so a caller must call setData again
	 * whenever it swaps in a different list object.
	 */
	private class AttendanceAdapter extends BaseAdapter {
		ArrayList<Attendance> list;
		Context context;

		public void setData(ArrayList<Attendance> arr, Context c) {
			list = arr;
			context = c;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * A row is inflated only when none is recycled, and its text views are kept in a Holder
		 * set as the row's tag. An empty list yields null, but getCount is then 0.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = new Holder();
			if (list != null && list.size() != 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_attendance, null);
					holder.time = (TextView) convertView
							.findViewById(R.id.item_time);
					holder.action = (TextView) convertView
							.findViewById(R.id.item_action);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				Attendance att = list.get(position);
				if (att != null) {
					// The reused row is cleared first, so an empty crossTime shows no time.
					holder.time.setText("");
					if (att.crossTime != null && att.crossTime.length() > 0) {
						holder.time.setText(att.crossTime);
					}

					// crossType 1 labels an entry into the fence and 2 an exit from it. Any other
					// value shows an error label.
					if (att.crossType == 1) {
						holder.action.setText("进入围栏");
					} else if (att.crossType == 2) {
						holder.action.setText("离开围栏");
					} else {
						holder.action.setText("加载错误");
					}
				}
			} else {
				convertView = null;
			}

			return convertView;
		}
	}

	/**
	 * Caches a row's two text views in the row's tag, so findViewById runs only when the row is
	 * inflated.
	 */
	public static class Holder {
		TextView time;
		TextView action;
	}
}
