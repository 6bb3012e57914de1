/*
 * Shows the notifications for one chosen day, picked on three wheels for year, month and day.
 * initView starts the wheels and the yearStr, monthStr and dayStr strings at today's date. The
 * shared wheel listener rewrites those strings and, through updateDays, keeps the number of days
 * in step with the chosen month. The action-bar date item shows the picker, and its OK button
 * turns the strings into a millisecond date and runs GetNoticeTask. The result comes back through
 * mHandler to fill NotifyHistoryAdapter, and tapping a row opens NotifyContentActivity and marks
 * that notification read in place.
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
import com.rentavel.model.Notify;
import com.rentavel.task.GetNoticeTask;
import com.rentavel.utils.DateUtils;
import com.rentavel.utils.ShareData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

public class NotificationHistoryActivity extends BaseActivity {
	
	private static final boolean SHOWLOGS = true;
	private static final String TAG = NotificationHistoryActivity.class.getSimpleName();
	
	private ListView mNotifyListView;
	/**
	 * Replaced by each task result in mHandler; the adapter holds this same list, so a read flag
	 * set on click changes what its row shows.
	 */
	private ArrayList<Notify> mNotifyList = new ArrayList<Notify>();
	private NotifyHistoryAdapter mAdapter;
	private int mStudentId;
	/**
	 * Read once in onCreate from shared data and only passed on to the detail screen.
	 */
	private int mParentId;
	
	private String time;
	
	private LinearLayout mWheelLayout;
	private WheelView year;
	private WheelView month;
	private WheelView day;
	private Button mWheelOk; 
	private Button mWheelCancel;
	
	/**
	 * Today's values, taken in initView; curYear anchors the year wheel (index 0 is curYear - 3),
	 * while curMonth and curDay are zero-based indexes.
	 */
	private int curYear;
	private int curMonth;
	private int curDay;
	
	/**
	 * Date parts of the request as text; month and day can lack a leading zero until onClick pads
	 * them.
	 */
	private String yearStr;
	private String monthStr;
	private String dayStr;
	private String todayTime;
	
	private ActionBar actionbar;
	
	/**
	 * Created in onCreateOptionsMenu and compared by reference in onOptionsItemSelected.
	 */
	private MenuItem mDateItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifyhistorylist);
		
		mParentId = ShareData.getShareIntData("parentId");
		
		
		actionbar = getSupportActionBar();
		actionbar.setTitle(R.string.common_notify_history);
		actionbar.setIcon(R.drawable.notify_his_icon);
		actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));	
		actionbar.setDisplayHomeAsUpEnabled(true);
		initView();
	}
	
	private void initView(){
		mWheelLayout = (LinearLayout) findViewById(R.id.wheel_layout);
		// Hidden until the date menu item is tapped.
		mWheelLayout.setVisibility(View.INVISIBLE);
		mWheelOk = (Button) findViewById(R.id.notify_time_ok);
		mWheelOk.setOnClickListener(this);
		mWheelCancel = (Button) findViewById(R.id.notify_time_cancel);
		mWheelCancel.setOnClickListener(this);
		
		year = (WheelView) findViewById(R.id.year);
		month = (WheelView) findViewById(R.id.month);
		day = (WheelView) findViewById(R.id.day);
		
		Calendar calendar = Calendar.getInstance();
		curYear = calendar.get(Calendar.YEAR);
		System.out.println("curyear = " + curYear);
		// Four entries, curYear - 3 to curYear; index 3 is the current year, both selected and
		// highlighted.
		year.setViewAdapter(new DateNumericAdapter(this, curYear - 3, curYear, 3));
		year.setCurrentItem(3);
		year.addChangingListener(listener);
		
		curMonth = calendar.get(Calendar.MONTH);
		System.out.println("curMonth = " + curMonth);
		// Calendar.MONTH is zero-based, so curMonth indexes Const.months directly for both
		// selection and highlight.
		month.setViewAdapter(new DateArrayAdapter(this, Const.months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		
		 // Must run after the year and month wheels have their current items, because it reads
		 // them to size the day wheel.
		 updateDays(year, month, day); 
	
		// The day wheel is zero-based, so today's day of month minus one.
		curDay = calendar.get(Calendar.DAY_OF_MONTH) - 1;
		System.out.println("curDay = " + curDay);
		day.setCurrentItem(curDay);
		day.addChangingListener(listener);
		
		yearStr = String.valueOf(curYear);
		// Month gets +1 to undo Calendar's zero base; neither month nor day is padded yet.
		monthStr = String.valueOf(curMonth + 1);
		dayStr = String.valueOf(curDay + 1);
		
		// Created empty and not attached to the list view until the first non-empty result arrives
		// in mHandler.
		mAdapter = new NotifyHistoryAdapter();
		mNotifyListView = (ListView) findViewById(R.id.notifyhistory_listview);
		mNotifyListView.setOnItemClickListener(mItemClick);
		
	}

	/**
	 * Rows come from the list handed over by setData; a null list counts as zero rows, and every
	 * item id is 0.
	 */
	public class NotifyHistoryAdapter extends BaseAdapter {
		ArrayList<Notify> list;
		Context context;

		public NotifyHistoryAdapter() {

		}

		public void setData(ArrayList<Notify> data, Context context) {
			this.list = data;
			this.context = context;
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
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup arg2) {
			View view = convertView;
			// A fresh holder is made on each call but replaced by the tagged one when a row is
			// recycled.
			Holder holder = new Holder();
			if (list == null || list.size() == 0) {
				return null;
			}
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_notification, null);
				holder.relative = (RelativeLayout) view.findViewById(R.id.item_relative);
				holder.ivImageFlag = (ImageView) view.findViewById(R.id.item_img);
				holder.title = (TextView) view.findViewById(R.id.item_title);
				holder.time = (TextView) view.findViewById(R.id.item_time);
				holder.sendername = (TextView) view.findViewById(R.id.item_sendername);
				holder.image = (ImageView) view.findViewById(R.id.item_img);
				view.setTag(holder);
			} else {
				holder = (Holder) view.getTag();
			}
			final Notify mNotify = list.get(pos);
			if (mNotify != null) {
				// An unread notification gets its own background selector, so rows flip style once
				// marked read.
				if(mNotify.isReadFlag()){
					holder.relative.setBackgroundResource(R.drawable.attendance_item_selector);
				}else{
					holder.relative.setBackgroundResource(R.drawable.attendance_item_selector_unread);
				}
				// The reused row is cleared first, so an empty title, time or sender shows nothing.
				holder.title.setText("");
				holder.time.setText("");
				holder.sendername.setText("");
				if (mNotify.getTitle() != null && mNotify.getTitle().length() > 0)
					holder.title.setText(mNotify.getTitle());
				if (mNotify.getCreateTime() != null && mNotify.getCreateTime().length() > 0)
					holder.time.setText(mNotify.getCreateTime());
				if (mNotify.getSender() != null && mNotify.getSender().length() > 0)
					holder.sendername.setText(mNotify.getSender());
				// The image flag only chooses between two icons: action_homework_his with an
				// image, action_homework_his2 without.
				if (!mNotify.isImageFlag()) {
					holder.ivImageFlag.setImageResource(R.drawable.action_homework_his2);
				} else {
					holder.ivImageFlag.setImageResource(R.drawable.action_homework_his);
				}
			}
			return view;
		}

	}

	/**
	 * View references cached as a row's tag so recycled rows skip the findViewById lookups.
	 */
	public static class Holder {
		RelativeLayout relative;
		ImageView image;
		ImageView ivImageFlag;
		TextView title;
		TextView time;
		TextView sendername;
		TextView content;

	}

	@Override
	public void onClick(View v) {
		// Pads to two digits: monthStr "3" becomes "03" and dayStr "7" becomes "07", giving
		// yearStr + "-03-07".
		if(v == mWheelOk){
			if(monthStr.length() < 2){
				monthStr = "0" + monthStr;
			}
			if(dayStr.length() < 2){
				dayStr = "0" + dayStr;
			}
			time = yearStr + "-" + monthStr + "-" + dayStr;
			if(time.length() < 7){
				time = todayTime;
			}
			Log.e("========", "==============time==========" + time);
			// The fourteen-character string is year, month and day followed by a zero time part
			// "000000".
			System.out.println("search time is " + DateUtils.getMillis(yearStr + monthStr + dayStr + "000000"));
			// All parameters are strings: the stored ukey, fixed type 2, target 2, ps 100, cp 1,
			// and the chosen day in milliseconds.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("ukey", ShareData.getShareStringData(Const.Ukey));
			hashMap.put("type", "" + 2);
			hashMap.put("target", "2");
			hashMap.put("date", "" + DateUtils.getMillis(yearStr + monthStr + dayStr + "000000"));
			hashMap.put("ps", "100");
			hashMap.put("cp", "" + 1);
			
			// The message carries what = 0, so the task's result reaches case 0 of mHandler as
			// msg.obj.
			new GetNoticeTask(this, mHandler.obtainMessage(0)).execute(hashMap);
			// The picker closes at once, without waiting for the task.
			mWheelLayout.setVisibility(View.INVISIBLE);
		}else if(v == mWheelCancel){
			mWheelLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * One listener serves all three wheels and tells them apart by reference.
	 */
	OnWheelChangedListener listener = new OnWheelChangedListener() {
	    public void onChanged(WheelView wheel, int oldValue, int newValue) {
	        // Runs on every change, so moving year or month resizes the day wheel first.
	        updateDays(year, month, day);
            if (wheel == year) {                        //滑动年份     返回字符串
            	// Index to year: index 0 is curYear - 3, so index 2 gives curYear - 1.
            	yearStr = curYear - 3 + newValue + "";
            } else if (wheel == month) {      //滑动月份     返回字符串
            	// Left unpadded here; onClick adds the zero.
            	monthStr = newValue + 1 + "";  
            } else {                       //滑动日         返回字符串
            	// Indexes 0 to 8 are days 1 to 9 and get a leading zero: index 4 gives "05", index
            	// 9 gives "10".
            	if(newValue < 9){
                	dayStr = "0" + (newValue + 1);
                }else {
                	dayStr = "" + (newValue + 1);
				}
            }
          }
      };
        
	//监听返回的消息
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what 0, the GetNoticeTask result, is handled.
			switch (msg.what) {
			case 0:	
				mNotifyList = (ArrayList<Notify>)msg.obj;
				// A null or empty result goes to the else branch.
				if(mNotifyList != null && mNotifyList.size() > 0){
					mAdapter.setData(mNotifyList, NotificationHistoryActivity.this);
					// Setting the adapter again on each result redraws the rows from the new list.
					mNotifyListView.setAdapter(mAdapter);
				}else{
					// No results: the adapter gets an empty list so old rows vanish, and
					// notify_search_fail is shown as a toast.
					if (mNotifyList == null) {
						mNotifyList = new ArrayList<Notify>();
					}
					mNotifyList.clear();
					mAdapter.setData(mNotifyList, NotificationHistoryActivity.this);
					mAdapter.notifyDataSetChanged();
					Toast.makeText(NotificationHistoryActivity.this, NotificationHistoryActivity.this.getResources().getString(R.string.notify_search_fail), Toast.LENGTH_LONG).show();
				}
				
				break;
			}
		}
	};
	
	private AdapterView.OnItemClickListener mItemClick=new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			// Every extra is read from the tapped item: title, id, image flag, sender, sender id
			// and create time, plus mParentId.
			Intent it = new Intent(NotificationHistoryActivity.this, NotifyContentActivity.class);
			it.putExtra("NOTIFY_TITLE", ((Notify) parent.getItemAtPosition(position)).title);
			it.putExtra("notifyId", ((Notify) parent.getItemAtPosition(position)).getId());
			it.putExtra("parentId", mParentId);
			it.putExtra("imageFlag", ((Notify) parent.getItemAtPosition(position)).isImageFlag());
			it.putExtra("senderName", ((Notify) parent.getItemAtPosition(position)).getSender());
			it.putExtra("senderId", ((Notify) parent.getItemAtPosition(position)).getSenderId());
			it.putExtra("createTime", ((Notify) parent.getItemAtPosition(position)).getCreateTime());
			startActivity(it);
			((Notify) parent.getItemAtPosition(position)).setReadFlag(true);
			mAdapter.notifyDataSetChanged();
          }
    };
	

	
	void updateDays(WheelView year, WheelView month, WheelView day) {
        // A fresh Calendar at the current date, rebuilt on each call.
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // from the 1st, so that today's day of month cannot roll a shorter month into the next
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // the year wheel spans the three previous years up to the current one
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 3 + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        
        // Month index 1 in a leap year gives 29, in other years 28.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // The highlight stays on today's day index whatever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today-1));
        // Clamps the selection: index 30 (day 31) on a switch to a 30-day month gives min(30, 31)
        // = 30, so index 29.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay-1, true);
        
        
        
    }
	
	 /**
		 * Adapter for string based wheel. Highlights the current value.
		 */
		private class DateArrayAdapter extends ArrayWheelAdapter<String> {
			// Index of current item
			int currentItem;
			// Index of item to be highlighted
			int currentValue;

			/**
			 * Constructor
			 */
			public DateArrayAdapter(Context context, String[] items, int current) {
				super(context, items);
				this.currentValue = current;
				setTextSize(16);
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				// currentItem was set by getItem for the row being built, so only the entry at
				// currentValue turns opaque blue.
				if (currentItem == currentValue) {
					view.setTextColor(0xFF0000F0);
				}
				view.setTypeface(Typeface.SANS_SERIF);
			}

			@Override
			public View getItem(int index, View cachedView, ViewGroup parent) {
				// The index is recorded before the base class builds the row, so configureTextView
				// can compare it.
				currentItem = index;
				return super.getItem(index, cachedView, parent);
			}
		}

		/**
		 * Adapter for numeric wheels. Highlights the current value.
		 */
		private class DateNumericAdapter extends NumericWheelAdapter {
			// Index of current item
			int currentItem;
			// Index of item to be highlighted
			int currentValue;

			/**
			 * Constructor
			 */
			public DateNumericAdapter(Context context, int minValue, int maxValue,
					int current) {
				super(context, minValue, maxValue);
				this.currentValue = current;
				setTextSize(16);
			}

			@Override
			protected void configureTextView(TextView view) {
				super.configureTextView(view);
				// Same highlight rule as DateArrayAdapter, on numeric entries.
				if (currentItem == currentValue) {
					view.setTextColor(0xFF0000F0);
				}
				view.setTypeface(Typeface.SANS_SERIF);
			}

			@Override
			public View getItem(int index, View cachedView, ViewGroup parent) {
				// The index is recorded before the base class builds and styles the row.
				currentItem = index;
				return super.getItem(index, cachedView, parent);
			}
		}
		public boolean onOptionsItemSelected(MenuItem item) {
			// The date item toggles the picker between visible and invisible.
			if(item == mDateItem) {
				if (mWheelLayout != null && mWheelLayout.getVisibility() == View.INVISIBLE) {
					mWheelLayout.setVisibility(View.VISIBLE);					
				} else {
					mWheelLayout.setVisibility(View.INVISIBLE);
				}
			}
			// Home closes the screen; every item, the date item included, is still passed to the
			// superclass.
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
			}

			return super.onOptionsItemSelected(item);
		}
		
		public boolean onCreateOptionsMenu(Menu menu) {
			// Added with the title "date" and shown in the action bar with its text when there is
			// room.
			mDateItem = menu.add("date");
			mDateItem.setIcon(R.drawable.notify_his_timepick)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

			return super.onCreateOptionsMenu(menu);
		}

}
