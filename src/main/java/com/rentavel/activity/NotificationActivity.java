/*
 * Shows a paged, pull-to-refresh list of notices, loading page 1 on create and each later page on
 * every pull, then appending it to the rows already shown. GetNoticeTask results come back through
 * mHandler as message 0 for the first page and message 1 for later pages; arg1 above zero with a
 * non-null obj counts as success. Tapping a row opens NotifyContentActivity with that notice's
 * fields and marks it read. A long press shows a popup whose tap runs DeleteNoticeTask, and
 * deleteNotice then drops the saved row. mPageNo is shared by the loader and the handler, which
 * rolls it back when a page fails or comes back empty.
 */
package com.rentavel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.model.Notify;
import com.rentavel.task.DeleteNoticeTask;
import com.rentavel.task.GetNoticeTask;
import com.rentavel.utils.ProgressUtil;
import com.rentavel.utils.ShareData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/** 通知 */
public class NotificationActivity extends Activity {
	/********************************************前戏*********************************************/
	private static final String TAG = "NotificationActivity";
	private static final boolean SHOW_LOG = true;
	/**
	 * Page number of the latest request. Example: pages 1 and 2 are loaded, a pull asks for 3,
	 * page 3 is empty so this drops back to 2, and the next pull asks for 3 again.
	 */
	private int mPageNo = 1;
	private ListView actualListview;
	private NotifyAdapter mNotifyAdapter;
    private ActionBar actionbar;
    /**
     * The adapter keeps this same list reference, so addAll here and removeItem in the adapter
     * change the rows it shows.
     */
    private ArrayList<Notify> mNotifyList;
    private ArrayList<Notify> mAddList;
    private int mParentId;
    private PullToRefreshListView mNotifyListView;
    /**
     * Created during construction on the main thread, so the task results are handled on the UI
     * thread and may touch views.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				//初始化list
				if (msg.arg1>0 && msg.obj != null) {
					// The first page replaces the list outright, and the adapter is set again so
					// the list view rebinds to it.
					mNotifyList = (ArrayList<Notify>) msg.obj;
					mNotifyAdapter.setData(mNotifyList, NotificationActivity.this);
					actualListview.setAdapter(mNotifyAdapter);
					mNotifyListView.onRefreshComplete();
				} else {
					// The first page failed: the next pull asks for page 1 again.
					mPageNo--;
				}
				break;
			case 1:
				//下拉刷新
				if (msg.arg1>0 && msg.obj != null) {
					mAddList = (ArrayList<Notify>) msg.obj;
					if (mAddList.size()>0) {
						// Later pages are appended after the rows already shown, keeping their
						// order.
						mNotifyList.addAll(mAddList);
						mNotifyAdapter.setData(mNotifyList, NotificationActivity.this);
						mNotifyAdapter.notifyDataSetChanged();
					}else{
						// An empty page means no more notices: the counter is rolled back so the
						// same page is asked for again, and the user is told.
						mPageNo--;
						Toast.makeText(NotificationActivity.this, R.string.notify_over,Toast.LENGTH_LONG).show();
					}
				} else {
					// The page failed: it is rolled back too, so the next pull asks for it again.
					mPageNo--;
				}
				// Ends the pull animation for every outcome of a later-page request.
				mNotifyListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}
    };
    private boolean fromNotify;
    
    
    /********************************************生命周期*****************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and the long-press handler look up views by id.
        setContentView(R.layout.notification);
        
        /** state*/
        fromNotify = getIntent().getBooleanExtra("fromNotify", false);
		// Falls back to the shared-preference value when the extra is missing or 0.
		mParentId = getIntent().getIntExtra("parentId", 0);
		if (mParentId == 0) {
			mParentId = ShareData.getShareIntData("parentId");
		}       
        
		/** init*/
        //初始化  列表样式，item,事件监听
        initView();
        /**删除通知作业*/
        initPopupWindow();
    }
    
    

    
    /********************************************数据和view*****************************************/
	private void initView() {
		//--list--
		mNotifyListView = (PullToRefreshListView) findViewById(R.id.notify_listview);
		mNotifyListView.setOnRefreshListener(refreshListener);
		actualListview = mNotifyListView.getRefreshableView();
		//注册点击和长按
		actualListview.setOnItemClickListener(mItemClick);
		actualListview.setOnItemLongClickListener(mItemLongClick);
		
		// The adapter is attached with an empty list first, so the screen shows no rows until page
		// 1 arrives.
		mNotifyAdapter = new NotifyAdapter();
		mNotifyList = new ArrayList<Notify>();
		mNotifyAdapter.setData(mNotifyList, this);
		actualListview.setAdapter(mNotifyAdapter);
		// Both page requests send the same keys: ps fixes the page size at 10 and cp is the page
		// number.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("ukey", ShareData.getShareStringData(Const.Ukey));
		param.put("type", "2");
		param.put("target", "2");
		param.put("ps", "10");//每页数量
		param.put("cp", String.valueOf(mPageNo));//当前页码
		// Message 0 makes the handler replace the list and attach the adapter. Until a result
		// arrives, the adapter shows the empty list set above.
		new GetNoticeTask(this, mHandler.obtainMessage( 0)).execute(param);
		//--end--
	}
	
	/**刷新监听*/
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			
				// The page number is advanced before the request is built; the handler undoes this
				// if the page fails or is empty.
				mPageNo++;
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("ukey", ShareData.getShareStringData(Const.Ukey));
				param.put("type", "2");
				param.put("target", 2+"");
				param.put("ps", "10");//每页数量
				param.put("cp", ""+mPageNo);//当前页码
				new GetNoticeTask(NotificationActivity.this, mHandler.obtainMessage( 1)).execute(param);
		}
	};
	
	
	
	
	/**item监听*/
	private AdapterView.OnItemClickListener mItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
					// The list has a pull header, and getItemAtPosition takes the list position
					// and maps it past that header, so no shift is needed here.
					Intent intent = new Intent(NotificationActivity.this, NotifyContentActivity.class);
					intent.putExtra("NOTIFY_TITLE", ((Notify)parent.getItemAtPosition(position)).title);
				 intent.putExtra("notifyId",((Notify)parent.getItemAtPosition(position)).getId());
				 intent.putExtra("imageFlag",((Notify)parent.getItemAtPosition(position)).isImageFlag());
				 intent.putExtra("senderName",((Notify)parent.getItemAtPosition(position)).getSender());
				 intent.putExtra("createTime",((Notify)parent.getItemAtPosition(position)).getCreateTime());
				 intent.putExtra("senderId",((Notify)parent.getItemAtPosition(position)).getSenderId());
				 intent.putExtra("type",((Notify)parent.getItemAtPosition(position)).getSenderType());

				 // The tapped Notify is the same object held in mNotifyList, so marking it read
				 // and redrawing switches its row to the read background.
				 startActivity(intent);
				 ((Notify)parent.getItemAtPosition(position)).setReadFlag(true);
				 
				 mNotifyAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Serves rows from a list passed in through setData; with no list set, it reports zero rows.
	 */
	public class NotifyAdapter extends BaseAdapter {
		Context context;
		ArrayList<Notify> list;

		public NotifyAdapter() {

		}

		public void setData(ArrayList<Notify> _list, Context _context) {
			list = _list;
			context = _context;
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

			// Every row reports id 0; the listeners work from positions instead.
			return 0;
		}

		public void removeItem(int pos) {
			// The bounds check makes the call do nothing for -1 or a stale index, so a delete
			// result with no saved row removes nothing.
			if (pos >= 0 && pos < list.size()) {
				list.remove(pos);
				notifyDataSetChanged();
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// A fresh holder is used only for a newly inflated row; a reused row takes its holder
			// from the tag.
			Holder holder = new Holder();
			View v = convertView;
			if (list != null && list.size() != 0) {
				if (v == null) {
					v = LayoutInflater.from(context).inflate(
							R.layout.item_notification, null);
					holder.relative = (RelativeLayout) v.findViewById(R.id.item_relative);
					holder.ivImageFlag = (ImageView) v.findViewById(R.id.item_img);
					holder.title = ((TextView) v.findViewById(R.id.item_title));
					holder.time = ((TextView) v.findViewById(R.id.item_time));
					holder.sendername = ((TextView) v.findViewById(R.id.item_sendername));
					holder.image = ((ImageView) v.findViewById(R.id.item_img));
					
					v.setTag(holder);
				} else
					holder = (Holder) v.getTag();

				Notify object = list.get(position);

				if (object != null) {
					// The background follows the read flag, so rows marked read on tap redraw with
					// the read style.
					if (object.isReadFlag()) {
						holder.relative.setBackgroundResource(R.drawable.attendance_item_selector);
					}else{
						holder.relative.setBackgroundResource(R.drawable.attendance_item_selector_unread);
					}
					
					// The reused row is cleared first, so an empty title, time or sender shows nothing.
					holder.title.setText("");
					holder.time.setText("");
					holder.sendername.setText("");
					if (object.title != null && object.title.length() > 0) {
						holder.title.setText(object.title);
					}
					if (object.createTime != null && object.createTime.length() > 0) {
						holder.time.setText(object.createTime);
					}
					if (object.getSender() != null && object.getSender().length() > 0) {
						// The sender name is shown with a "from :" prefix.
						holder.sendername.setText("from :" + object.getSender());
					}
					// The image flag picks which of the two icons the row shows.
					if (!object.isImageFlag()) {
						holder.ivImageFlag.setImageResource(R.drawable.action_homework_his2);
					}else{
						holder.ivImageFlag.setImageResource(R.drawable.action_homework_his);
					}
				}
				view = v;
			}

			return view;

		}

	}

	/**
	 * Caches the row's views in its tag so recycled rows skip the lookups; ivImageFlag and image
	 * both hold the same item_img view.
	 */
	public static class Holder {
		RelativeLayout relative;
		ImageView ivImageFlag;
		ImageView image;
		TextView title;
		TextView time;
		TextView sendername;
	}
    
	
	
	
	/**------------------删除通知--------------------*/
	public static int CURRENT_ITEM_POSITION = -1;
	/**
	 * One popup is built once and shown again for each long press.
	 */
	private PopupWindow mPopupWindow;	
	private View vpopupView;

	private AdapterView.OnItemLongClickListener mItemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 列表带下拉头部，适配器中的位置比列表位置少1
			CURRENT_ITEM_POSITION = position - 1;
			// CURRENT_ITEM_POSITION holds the adapter index for removeItem, while the notice id is
			// read through the list position. Example: the first notice sits at list position 1
			// and adapter index 0.
			final int noticeId = ((Notify)parent.getItemAtPosition(position)).getId();
			((Notify)parent.getItemAtPosition(position)).getSenderType();
			
			mPopupWindow.showAtLocation((View) findViewById(R.id.notification), Gravity.BOTTOM, 0, 0);
			// The click listener is replaced on each long press, so a tap deletes the notice
			// pressed most recently.
			vpopupView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ProgressUtil.show(NotificationActivity.this, "正在执行删除任务，请稍候!");
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("ukey", ShareData.getShareStringData(Const.Ukey));
					param.put("type", "2");
					param.put("target", "2");
					// nids carries a single notice id here.
					param.put("nids", ""+noticeId);
					DeleteNoticeTask task = new DeleteNoticeTask(NotificationActivity.this);
					// The task takes this activity, and deleteNotice later removes the row saved
					// in the static CURRENT_ITEM_POSITION.
					task.execute(param);
				}
			});
			return true;
			
		}
	};
	
	private void initPopupWindow(){
        vpopupView = LayoutInflater.from(this).inflate(R.layout.custom_popupwindow, null);
		// The popup is focusable so its content view can receive the back key handled below.
		mPopupWindow = new PopupWindow(vpopupView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);  
        mPopupWindow.setOutsideTouchable(true);  
        // A background drawable is set because PopupWindow relies on one to dismiss on outside
        // touches.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.getContentView().setFocusableInTouchMode(true);
        mPopupWindow.getContentView().setFocusable(true); 
        mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the first key-down of a back press is taken, so a held key does not act
                // twice.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && (event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    if (mPopupWindow != null && mPopupWindow.isShowing()) 
                    	mPopupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
	}
	//删除通知的操作完成后的回调，flag 为对应的数据库操作的返回值
	public void deleteNotice(int flag){
		// The progress dialog and popup close in both outcomes; on success the index is reset to
		// -1 so a repeated result removes nothing further.
		ProgressUtil.hide();
		mPopupWindow.dismiss();
		if (flag == 1) {
			mNotifyAdapter.removeItem(CURRENT_ITEM_POSITION);
			CURRENT_ITEM_POSITION = -1;
			Toast.makeText(this, "删除通知成功",Toast.LENGTH_LONG).show();
			Log.i("MyInfo", "数据库删除通知成功");
		}else {
			Toast.makeText(this, "数据库删除通知失败,请重新尝试！", Toast.LENGTH_LONG).show();
			Log.i("MyInfo", "数据库删除通知失败");
		}
	}
    
}
