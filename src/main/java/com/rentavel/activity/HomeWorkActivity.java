/*
 * Lists a student's homework in a pull-to-refresh list and opens a detail screen for a tapped
 * item. onCreate stores the student id, builds the view and starts a GetLatestHomeworkTask for
 * page 1, which carries a message with what 0. Each pull raises mPageId and starts a task with
 * what 2. The handler on the UI thread replaces the list for what 0 and appends to it for what 2,
 * undoing the page increment when a pull brings nothing. The adapter draws rows from the list it
 * is given and picks each row's icon by the item's image flag.
 */
package com.rentavel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Homework;
import com.rentavel.task.GetLatestHomeworkTask;
import com.rentavel.utils.ShareData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 作业
 * 
 */
public class HomeWorkActivity extends Activity {

	private static final String TAG = HomeWorkActivity.class.getSimpleName();
	private static final boolean SHOW_LOG = true;

	private PullToRefreshListView mHomeworkListview;
	private ListView actualListview;

	// 数据源
	private ArrayList<Homework> mHomeworkList = new ArrayList<Homework>();
	// 往下拉时添加集合
	private ArrayList<Homework> mAddHomeworkList = new ArrayList<Homework>();

	// 适配器
	private HomeworkAdapter mAdapter;

	// 当前页码
	private int mPageId = 1;
	
	private  int mStudentId;

	/**
	 * Created while the activity is constructed on the UI thread. msg.what 0 is the first page and
	 * 2 is a pulled page, and obj is read as the list of homework.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// A non-null result replaces the list. The adapter is given the new list and
				// attached to the ListView here, because initView leaves it unattached.
				if (msg.obj != null) {
					mHomeworkList = (ArrayList<Homework>) msg.obj;

					mAdapter.setData(mHomeworkList, HomeWorkActivity.this);
					actualListview.setAdapter(mAdapter);

					mAdapter.notifyDataSetChanged();
				}
				// The first page failed: the next pull asks for page 1 again.
				if (msg.arg1 == 0) {
					mPageId--;
				}

				break;
			case 1:
				mHomeworkList = (ArrayList<Homework>) msg.obj;
				if (mHomeworkList == null || mHomeworkList.size() <= 0) {
					if (mHomeworkList == null) {
						mHomeworkList = new ArrayList<Homework>();
					}
					mHomeworkList.clear();
					mAdapter.setData(mHomeworkList, HomeWorkActivity.this);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(
							HomeWorkActivity.this,
							getResources().getString(
									R.string.homework_search_fail),
							Toast.LENGTH_LONG).show();
				} else {
					mAdapter.setData(mHomeworkList, HomeWorkActivity.this);
					actualListview.setAdapter(mAdapter);
				}
				break;

			case 2:
				if (mAddHomeworkList != null && mAddHomeworkList.size() > 0) {
					mAddHomeworkList.clear();
				}
				mAddHomeworkList = (ArrayList<Homework>) msg.obj;
				// A null or empty page undoes the increment from onRefresh, so the next pull asks
				// for that page again. For example, with 25 items, page 3 returns 5 items and page
				// 4 returns none, which leaves mPageId at 3.
				if (mAddHomeworkList == null || mAddHomeworkList.size() <= 0) {
					mPageId--;
					Toast.makeText(
							HomeWorkActivity.this,
							getResources().getString(
									R.string.homework_searchhistory_fail),
							Toast.LENGTH_LONG).show();
				} else {
					// setData points the adapter at mHomeworkList in case it still holds a
					// different list object or none at all.
					mHomeworkList.addAll(mAddHomeworkList);
					mAdapter.setData(mHomeworkList, HomeWorkActivity.this);
					mAdapter.notifyDataSetChanged();
				}
				// Runs for every outcome of a pull, so the refresh indicator always stops.
				mHomeworkListview.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homework);

		// Read once here and passed to the detail screen on each item click.
		mStudentId  = ShareData.getShareIntData("studentId");
		
		initView();

		// 第一次显示作业列表
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("ukey", ShareData.getShareStringData(Const.Ukey));
		params.put("stuid",
				String.valueOf(ShareData.getShareIntData("studentId")));
		params.put("ps", "10");
		// ps is the page size of ten and cp is the page number, which starts at 1.
		params.put("cp", String.valueOf(mPageId));
		new GetLatestHomeworkTask(this, mHandler.obtainMessage(0),
				Const.url_getHomework).execute(params);
	}

	/**
	 * Creates the adapter with no list, so getCount is 0. The adapter is attached to the ListView
	 * only when the first page arrives in the handler.
	 */
	private void initView() {
		mAdapter = new HomeworkAdapter();
		mHomeworkListview = (PullToRefreshListView) findViewById(R.id.homework_listview);
		mHomeworkListview.setOnRefreshListener(mRefreshListener);

		actualListview = mHomeworkListview.getRefreshableView();
		actualListview.setOnItemClickListener(mItemClick);
	}

	// 刷新
	private PullToRefreshBase.OnRefreshListener<ListView> mRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			// Raised before the request. Case 2 of the handler lowers it again when the page comes
			// back null or empty.
			mPageId++;

			System.out.println("refresh pageid is " + mPageId);

			HashMap<String, String> addParams = new HashMap<String, String>();
			addParams.put("ukey", ShareData.getShareStringData(Const.Ukey));
			addParams.put(
					"stuid",
					String.valueOf(ShareData.getShareIntData("studentId")));
			addParams.put("ps", "10");
			addParams.put("cp", String.valueOf(mPageId));

			new GetLatestHomeworkTask(HomeWorkActivity.this,
					mHandler.obtainMessage(2), Const.url_getHomework)
					.execute(addParams);
		}
	};

	/**
	 * Caches a row's views in the row's tag, so findViewById runs only when the row is inflated.
	 */
	public static class Holder {
		RelativeLayout relative;
		ImageView ivImageFlag;
		// 科目
		TextView subject;
		// 标题
		TextView title;
		// 日期
		TextView time;
		
		private int imageFlag;
	}

	/**
	 * Keeps a reference to the caller's list, not a copy, so the handler calls setData again
	 * whenever mHomeworkList points at a different list.
	 */
	public class HomeworkAdapter extends BaseAdapter {
		ArrayList<Homework> list;
		Context context;

		public void setData(ArrayList<Homework> arr, Context c) {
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh Holder is filled only for a newly inflated row. A recycled row's Holder is
			// read back from its tag instead.
			Holder holder = new Holder();
			if (list != null && list.size() != 0) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.item_homework, null);
					holder.relative = (RelativeLayout) convertView
							.findViewById(R.id.item_homework);
					holder.ivImageFlag = (ImageView) convertView
							.findViewById(R.id.item_img);
					holder.title = (TextView) convertView
							.findViewById(R.id.item_title);

					holder.time = (TextView) convertView
							.findViewById(R.id.item_time);

					holder.subject = (TextView) convertView
							.findViewById(R.id.item_subject);

					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				Homework homework = list.get(position);

				if (homework != null) {
					Log.e("-----------", "--------------------"
							+ homework.isImageFlag());
					// Each call sets one of the two icons, so a recycled row never keeps the icon
					// of its earlier item.
					if (!homework.isImageFlag()) {
						holder.ivImageFlag
								.setImageResource(R.drawable.action_homework_his2);

					} else {
						holder.ivImageFlag
								.setImageResource(R.drawable.action_homework_his);
					}

					// The reused row is cleared first, so a missing or empty title, date or subject
					// shows nothing instead of the earlier item's text.
					holder.title.setText("");
					holder.time.setText("");
					holder.subject.setText("");
					if (homework.getTitle() != null
							&& homework.getTitle().length() > 0) {
						holder.title.setText(homework.getTitle());

					}
					if (homework.getCreateDate() != null) {
						if (homework.getCreateDate().length() > 0) {

							holder.time.setText(homework.getCreateDate());
						}
					}
					if (homework.getSubjectName() != null) {
						if (homework.getSubjectName().length() > 0)
							holder.subject.setText(homework.getSubjectName());
					}
				}

			} else {
				convertView = null;
			}

			return convertView;
		}
	}

	// 跳转到作业正文
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		// Sends the tapped item's title, id, creation date, image flag and subject name, plus the
		// stored student id, to HomeWorkContentActivity as extras. Each value is read from
		// parent.getItemAtPosition, so the position goes through the ListView's own adapter.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(HomeWorkActivity.this,
					HomeWorkContentActivity.class);
			i.putExtra("homework_title",
					((Homework) parent.getItemAtPosition(position)).getTitle());
			i.putExtra("homeworkId",
					((Homework) parent.getItemAtPosition(position)).getId());

			i.putExtra("createTime", ((Homework) parent.getItemAtPosition(position))
					.getCreateDate());
			i.putExtra("imageFlag", ((Homework) parent.getItemAtPosition(position))
					.isImageFlag());
			i.putExtra("subjectName", ((Homework) parent.getItemAtPosition(position))
					.getSubjectName());
			
			i.putExtra("studentId", mStudentId);
			startActivity(i);

			mAdapter.notifyDataSetChanged();
		}
	};
}
