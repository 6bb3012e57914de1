/*
 * Lists the homework of one chosen day for the stored student. The action-bar date item toggles a
 * year/month/day wheel picker, and each wheel change updates yearStr, monthStr and dayStr. The OK
 * button pads those strings and sends them as a millisecond date, with page size 100 and page 1,
 * through GetLatestHomeworkTask. The task is handed message 0 from mHandler, whose case 0 fills
 * HomeworkAdapter. Tapping a row opens HomeWorkContentActivity with extras under the keys that
 * screen reads.
 */
package com.rentavel.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Homework;
import com.rentavel.task.GetLatestHomeworkTask;
import com.rentavel.utils.DateUtils;
import com.rentavel.utils.ShareData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class HomeworkHistoryActivity extends BaseActivity {
	private static final boolean SHOWLOGS = true;
	private static final String TAG = "HomeworkHistoryActivity";
	private ActionBar actionbar;
	private ArrayList<Homework> mHomeworkList = new ArrayList<Homework>();
	private ListView mHomeworkListView;
	private int mStudentId;
	private String time;
	private String todayTime;
	private Button mWheelOk, mWheelCancel;
	private LinearLayout mWheelLayout;
	private MenuItem mDateItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homeworkhistory);
		actionbar = getSupportActionBar();
		actionbar.setTitle(R.string.common_homework_history);
		actionbar.setIcon(R.drawable.action_icon_homework);
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);
		mStudentId = ShareData.getShareIntData("studentId");
		initView();
	}

	private HomeworkAdapter mAdapter;

	private void initView() {
		mWheelLayout = (LinearLayout) findViewById(R.id.wheel_layout);
		// The picker starts hidden; afterwards only the date menu item and the OK and Cancel
		// buttons change its visibility.
		mWheelLayout.setVisibility(View.INVISIBLE);
		mWheelOk = (Button) findViewById(R.id.history_time_ok);
		// Both buttons route to onClick below.
		mWheelOk.setOnClickListener(this);
		mWheelCancel = (Button) findViewById(R.id.history_time_cancel);
		mWheelCancel.setOnClickListener(this);

		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);
		Calendar calendar = Calendar.getInstance();

		curYear = calendar.get(Calendar.YEAR);
		System.out.println("curyear = " + curYear);
		// The year wheel spans curYear - 3 to curYear, four entries; index 3 is the current year
		// and also the highlighted entry.
		year.setViewAdapter(new DateNumericAdapter(this,curYear - 3, curYear, 3));
		year.setCurrentItem(3);
		year.addChangingListener(listener);

		// Calendar.MONTH is 0-based, so it is used directly as the wheel index into Const.months.
		curMonth = calendar.get(Calendar.MONTH);
		System.out.println("curMonth = " + curMonth);

		month.setViewAdapter(new DateArrayAdapter(this, Const.months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		// The day wheel's adapter must exist, sized to the selected month, before its current item
		// is set below.
		updateDays(year, month, day);
		curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		System.out.println("curDay = " + curDay);
		day.setCurrentItem(curDay);
		day.addChangingListener(listener);

		// The initial strings are unpadded, e.g. month index 2 gives "3"; onClick adds the leading
		// zero.
		yearStr = String.valueOf(curYear);
		monthStr = String.valueOf(curMonth + 1);
		dayStr = String.valueOf(curDay + 1);

		mAdapter = new HomeworkAdapter();
		mHomeworkListView = (ListView) findViewById(R.id.homeworkhistory_listview);
		mHomeworkListView.setOnItemClickListener(mItemClick);
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// what == 0 carries the fetched list. A non-empty list replaces the adapter data.
				// Otherwise (an empty or missing list) the list is cleared, the view refreshed and a
				// failure toast shown.
				mHomeworkList = (ArrayList<Homework>) msg.obj;
				if (mHomeworkList != null && mHomeworkList.size() > 0) {
					Log.e(TAG, "mHomeworkList.GET0" + mHomeworkList.get(0).toString());
					// setData keeps a reference to this same list rather than a copy, so replacing
					// mHomeworkList later needs another setData.
					mAdapter.setData(mHomeworkList, HomeworkHistoryActivity.this);
					mHomeworkListView.setAdapter(mAdapter);
					
				} else {
					if (mHomeworkList == null) {
						mHomeworkList = new ArrayList<Homework>();
					}
					mHomeworkList.clear();
					mAdapter.setData(mHomeworkList, HomeworkHistoryActivity.this);
					mAdapter.notifyDataSetChanged();
					String failedStr = HomeworkHistoryActivity.this.getResources().getString(R.string.homework_search_fail);
					Toast.makeText(HomeworkHistoryActivity.this, failedStr,Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * Row views are cached through setTag, so a recycled row skips the findViewById lookups.
	 */
	public static class Holder {
		RelativeLayout relative;
		ImageView ivImageFlag;
		TextView title;
		TextView time;
		TextView subject;
		TextView content;
	}

	public class HomeworkAdapter extends BaseAdapter {
		Context c;
		ArrayList<Homework> list;

		public void setData(ArrayList<Homework> arr, Context context) {
			list = arr;
			c = context;
		}

		@Override
		public int getCount() {
			// Safe before the first setData call, when list is still null.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Holder holder = new Holder();
			if (list == null || list.size() == 0) {
				return null;
			}
			if (v == null) {
				v = LayoutInflater.from(c).inflate(R.layout.item_homework, null);
				holder.relative = (RelativeLayout) v.findViewById(R.id.item_homework);
				holder.ivImageFlag = (ImageView) v.findViewById(R.id.item_img);
				holder.title = (TextView) v.findViewById(R.id.item_title);
				holder.time = (TextView) v.findViewById(R.id.item_time);
				holder.subject = (TextView) v.findViewById(R.id.item_subject);
				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();
			}

			Homework info = list.get(position);
			if (info != null) {
				// The reused row is cleared first, so an empty title, time or subject shows nothing.
				holder.title.setText("");
				holder.time.setText("");
				holder.subject.setText("");
				if (info.getTitle() != null && info.getTitle().length() > 0) {
					holder.title.setText(info.getTitle());
				}
				if (info.getCreateDate() != null && info.getCreateDate().length() > 0) {
					holder.time.setText(info.getCreateDate());
				}
				if (info.getSubjectName() != null && info.getSubjectName().length() > 0) {
					holder.subject.setText(info.getSubjectName());
				}
				// The icon shows whether the entry has images; the same flag is passed on as
				// imageFlag when the row is opened.
				if (!info.isImageFlag()) {
					holder.ivImageFlag.setImageResource(R.drawable.action_homework_his2);
				} else {
					holder.ivImageFlag.setImageResource(R.drawable.action_homework_his);
				}
			}
			return v;
		}
	}

	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent i = new Intent(HomeworkHistoryActivity.this, HomeWorkContentActivity.class);
			// getItemAtPosition returns this adapter's Homework for the row; the extra keys match
			// those HomeWorkContentActivity reads.
			i.putExtra("homework_title", ((Homework)parent.getItemAtPosition(position)).getTitle());
			i.putExtra("homeworkId", ((Homework)parent.getItemAtPosition(position)).getId());
			i.putExtra("createTime", ((Homework)parent.getItemAtPosition(position)).getCreateDate());
			i.putExtra("imageFlag", ((Homework)parent.getItemAtPosition(position)).isImageFlag());
			i.putExtra("subjectName", ((Homework)parent.getItemAtPosition(position)).getSubjectName());
			// The student id is read from ShareData again here, not taken from mStudentId.
			i.putExtra("studentId",ShareData.getShareIntData("studentId"));
			startActivity(i);
			mAdapter.notifyDataSetChanged();
		}
	};

	private String yearStr, monthStr, dayStr;
	int curYear, curMonth, curDay;
	private WheelView year, day, month;
	OnWheelChangedListener listener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			// Every change first resizes the day wheel for the selected year and month, then
			// records the moved wheel's value.
			updateDays(year, month, day);
			System.out.println("old " + oldValue + " new " + newValue);
			if (wheel == year) {
				// Converts the index back to a year: index 1 gives curYear - 2.
				yearStr = "" + (curYear - 3 + newValue);

			} else if (wheel == month) {
				// Index 0 is month 1; the value is left unpadded here.
				monthStr = "" + (newValue + 1);

			} else {
				// Days are padded here: index 4 gives "05" and index 14 gives "15".
				if (newValue < 9) {
					dayStr = "0" + (newValue + 1);
				} else {
					dayStr = "" + (newValue + 1);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v == mWheelOk) {
			// Padding writes back into the fields, so later clicks keep the two-digit form.
			if (monthStr.length() < 2)
				monthStr = "0" + monthStr;
			if (dayStr.length() < 2)
				dayStr = "0" + dayStr;
			time = yearStr + "-" + monthStr + "-" + dayStr;
			if (time.length() < 7) {
				time = todayTime;
			}
			System.out.println("search time is " + time);
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("ukey",ShareData.getShareStringData(Const.Ukey));
			hashMap.put("stuid", ShareData.getShareIntData("studentId") + "");
			Log.e("=========", "========="+yearStr + monthStr + dayStr + "000000");
			// The date is year, month, day and six zeros for the time of day, e.g. month "03" and
			// day "05" give the year followed by "0305000000"; the DateUtils.getMillis result is
			// sent as a decimal string.
			hashMap.put("date", DateUtils.getMillis(yearStr + monthStr  + dayStr + "000000") + "");
			// One page of up to 100 entries, starting at the first page.
			hashMap.put("ps", "100");
			hashMap.put("cp", "1");
			// The task gets message 0 from mHandler, the case that fills or clears the list.
			new GetLatestHomeworkTask(this, mHandler.obtainMessage(0), Const.url_getHomeworkByOneday).execute(hashMap);
			mWheelLayout.setVisibility(View.INVISIBLE);
		} else if (v == mWheelCancel) {
			mWheelLayout.setVisibility(View.INVISIBLE);
		}
	}

	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// from the 1st, so that today's day of month cannot roll a shorter month into the next
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// the year wheel starts three years before the current one
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 3 + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Days in the selected month, e.g. 29 for February of a leap year. A day wheel left on
		// index 30 then gives min(29, 31) = 29, so it moves to index 28 and never points past the
		// month's end.
		int maxDay = calendar.getActualMaximum(Calendar.DATE);
		// Highlights index today - 1, the current day of the month, whichever month is selected.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDay, today - 1));
		int curDay = Math.min(maxDay, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
	}

	/**
	 * getItem records the index before the base class builds the view, so configureTextView can
	 * compare it with the highlighted value and colour that entry opaque blue (0xFF0000F0).
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue,
				int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Same highlighting as DateNumericAdapter, applied to the month names; current is the 0-based
	 * current month.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The date item is created in onCreateOptionsMenu, so this match only succeeds once the
		// menu exists; each tap toggles the picker.
		if (item == mDateItem) {
			if (mWheelLayout != null && mWheelLayout.getVisibility() == View.INVISIBLE){
				mWheelLayout.setVisibility(View.VISIBLE);
			} else {
				mWheelLayout.setVisibility(View.INVISIBLE);
			}
		}
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Added without an id, so onOptionsItemSelected matches it by reference and not in the
		// switch.
		mDateItem = menu.add("date");
		mDateItem.setIcon(R.drawable.notify_his_timepick).setShowAsAction(
		MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}
}
