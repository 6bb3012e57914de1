/*
 * Runs a screen where the user picks recipient teachers, enters a title and content, attaches
 * images, and submits a school message. Recipients come either from intent extras, where flags 1
 * presets one sender, or from changeUi, which takes a teacher list and opens a multi-choice dialog
 * that fills teacherIds. Images live in the shared ThumbnailContainer singleton: camera and
 * gallery results add to it, onStart rebuilds the grid from it, and onDestroy empties it. Sending
 * checks the fields, then runs UploadNoticeImagesTask when images are pending, or
 * AddSchoolMessageTask with the form parameters otherwise.
 */
package com.rentavel.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.image.ImageChoose2;
import com.rentavel.image.ImagePagerActivity;
import com.rentavel.model.TeacherInfo;
import com.rentavel.model.ThumbnailContainer;
import com.rentavel.task.AddSchoolMessageTask;
import com.rentavel.task.GetTeacherInfoTask;
import com.rentavel.task.UploadNoticeImagesTask;
import com.rentavel.utils.IOUtils;
import com.rentavel.utils.ProgressUtil;
import com.rentavel.utils.ShareData;
import com.rentavel.widgets.ThumbnailAdapter2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMessageActivity extends SherlockActivity {
	private RelativeLayout select_teacher;//教师选择布局
	private TextView tv_teacher;//教师名称
	String[] items = null;//可选教师名称
	/**
	 * Maps a dialog row index to a teacher id; changeUi rebuilds it, and a row with no entry
	 * cannot be selected as a recipient.
	 */
	HashMap<Integer, Integer> hashMap = null;
	/**
	 * Recipient ids in the order they were checked; tryAssignNotice refuses to send while this
	 * list is empty.
	 */
	ArrayList<Integer> teacherIds = new ArrayList<Integer>();//发送消息的老师id
	private EditText et_title;//标题
	private EditText et_content;//内容
	private GridView gv_image;//选择添加图片
	private PopupWindow mPopupWindow;//添加图片窗口
	private View vpopupView;
	/**
	 * Set just before the camera starts, so that the capture result can add this same URI to the
	 * thumbnails.
	 */
	private Uri fileUri;
	/**
	 * Static, so its value outlives this activity instance; it is reset to empty only after a
	 * successful send.
	 */
	public static String imageNames = "";
	/**
	 * For what 0, a nonzero arg1 shows msg.obj as an error toast and keeps the screen open, while
	 * arg1 0 closes the screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (msg.arg1 != 0) {
					Toast.makeText(SendMessageActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_send_message);
		initActionBar();
		// Views must be bound before initData writes the preset sender name into tv_teacher.
		initView();
		initData();
		// The popup is built here, but it is only shown from the grid's "add" tile.
		initPopupWindow();

	}
	private void initData() {
		// 判断是老师直接传过来的给某个老师发消息
		if(getIntent().getIntExtra("flags", 0) == 1){
			teacherIds.clear();
			items = new String[1];
			items[0] = getIntent().getStringExtra("senderName");
			teacherIds.add(getIntent().getIntExtra("senderId", 0));
			tv_teacher.setText(items[0]);
		}else
		{
			// 通过ImageLoaderConfiguration类对ImageLoader进行配置
			ImageLoader.getInstance().init(
					ImageLoaderConfiguration.createDefault(this));  
		}
		
	}
	@Override
	protected void onStart() {
		// The grid is rebuilt from the container every time onStart runs, so images added or
		// removed elsewhere show up after a restart.
		final String[] selectImages = ThumbnailContainer.getInstance().getSelectImages();
		ThumbnailAdapter2 adapter = new ThumbnailAdapter2(gv_image,selectImages,getApplicationContext());
		gv_image.setAdapter(adapter);

		// GridView点击事件
		gv_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ThumbnailAdapter2.ViewHolder holder = (ThumbnailAdapter2.ViewHolder) view.getTag();
				// The tile tagged "add" opens the image source popup, and every other tile opens
				// the full-screen viewer at its position.
				if(holder.imageView.getTag().equals("add")){
					LayoutInflater inflater = LayoutInflater.from(SendMessageActivity.this);
					View anchor = inflater.inflate(R.layout.custom_popupwindow_addimage, null);
					InputMethodManager imm = (InputMethodManager) getSystemService(SendMessageActivity.INPUT_METHOD_SERVICE);  
					// The keyboard is hidden first so that the bottom popup is not drawn behind
					// it.
					imm.hideSoftInputFromWindow(et_title.getWindowToken(),0);  
					mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0,0); 
				}else{
					startImagePagerActivity(position,selectImages);
				}
			}
		});

		gv_image.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final String path = selectImages[position];
				// The "add" tile cannot be deleted; for any other image, confirming removes that
				// path and calls onStart again to redraw the grid.
				if(!path.equals("add")){
					ProgressUtil.getAlertDialog(SendMessageActivity.this, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ThumbnailContainer.getInstance().remove(path);
							onStart();
						}
					}, "确定要删除么？", "确定", "取消").show();
				}
				// Returning true consumes the long press, so a normal item click does not also
				// fire.
				return true;
			}
		});

		super.onStart();
	}

	// 开启发送图片展示activity
	private void startImagePagerActivity(int position,String[] selectImages) {
		Intent intent = new Intent(SendMessageActivity.this, ImagePagerActivity.class);
		intent.putExtra(Const.Extra.IMAGES, selectImages);
		intent.putExtra(Const.Extra.IMAGE_POSITION, position);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared singleton so that the next compose screen starts with no images.
		ThumbnailContainer.getInstance().clear();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The camera request relies on fileUri set just before the capture started; the gallery
		// picker returns a path list.
		if(requestCode==Const.REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY){
			if(resultCode==RESULT_OK) {
				// The capture intent already wrote the photo to fileUri, so its string form is
				// stored as the image path.
				ThumbnailContainer.getInstance().add(fileUri.toString());
			}
		}else if(requestCode==Const.REQUEST_CODE_CHOOSE_IMAGE_ACTIVITY){
			if(resultCode==RESULT_OK){
				ArrayList<String> pathList = data.getStringArrayListExtra("selectImagesPathList");
				// Paths come back under "selectImagesPathList" from the chooser, which is limited
				// to allowAddSize picks.
				ThumbnailContainer.getInstance().addAll(pathList);
			}
		}
	}
	private void initView() {
		select_teacher = (RelativeLayout) findViewById(R.id.activity_send_message_teachers_lay);
		tv_teacher = (TextView) findViewById(R.id.activity_send_message_teachers_tv);
		et_title = (EditText) findViewById(R.id.activity_send_message__title);
		et_content = (EditText) findViewById(R.id.activity_send_message_context);
		gv_image = (GridView) findViewById(R.id.activity_send_message_gridView);
		select_teacher.setOnClickListener(new MyOnClickListener());
	}
	//创建添加图片弹窗
	private void initPopupWindow(){
		vpopupView = LayoutInflater.from(this).inflate(R.layout.custom_popupwindow_addimage, null);

		// Passing true makes the popup focusable, which the back key listener below relies on to
		// receive key events.
		mPopupWindow = new PopupWindow(vpopupView,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,true);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so that a touch outside the popup can dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		mPopupWindow.getContentView().setFocusable(true);
		mPopupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result=false;
				// Only the first back key down is handled, and it is consumed even when the popup
				// is already closed.
				if(keyCode==KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 && event.getAction()==KeyEvent.ACTION_DOWN){
					if(mPopupWindow!=null && mPopupWindow.isShowing()){
						mPopupWindow.dismiss();
					}
					result=true;
				}
				return result;
			}
		});
		//相机获取
		vpopupView.findViewById(R.id.custom_popupwindow_addimage_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The target URI is stored in the field before launch, because onActivityResult
				// has no other way to know where the photo went.
				fileUri = IOUtils.getCurrentTimeImageName();  
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
				startActivityForResult(imageCaptureIntent, Const.REQUEST_CODE_CAPTURE_IMAGE_ACTIVITY);
				mPopupWindow.dismiss();
			}
		});
		//图库获取
		vpopupView.findViewById(R.id.custom_popupwindow_addimage_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the number of images still allowed, so the chooser cannot push the
				// container past its limit.
				int  allowAddSize = ThumbnailContainer.getInstance().getAllowAddSize();
				Intent intent = new Intent(SendMessageActivity.this,ImageChoose2.class);
				intent.putExtra("allowAddSize", allowAddSize);
				startActivityForResult(intent, Const.REQUEST_CODE_CHOOSE_IMAGE_ACTIVITY);
				mPopupWindow.dismiss();
			}
		});
		//取消事件    
		vpopupView.findViewById(R.id.custom_popupwindow_addimage_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}
	private void initActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		actionBar.setTitle("发消息");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(R.drawable.action_homework);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Hides any progress dialog left showing, so it does not stay over the screen after it is
		// left.
		ProgressUtil.hide();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.send_message, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.menu_sendmessage:
			// Input checks happen inside tryAssignNotice, so this menu item always attempts a
			// send.
			tryAssignNotice();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	// 校验输入后上传图片或直接发送消息
	public void tryAssignNotice(){
		String title = et_title.getText().toString().trim();//标题
		String content = et_content.getText().toString().trim();//内容
		// Checks run in this order: title, then content, then recipients, and only the first
		// failure is reported.
		if (TextUtils.isEmpty(title)) {
			Toast.makeText(this, "标题不能为空", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		}else {
			if(teacherIds.size()==0){
				Toast.makeText(this, "请选择教师!", Toast.LENGTH_SHORT).show();
				return;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ukey", ShareData.getShareStringData(Const.Ukey));
			// The type is always "2", and the schoolId and ukey values are read from ShareData.
			params.put("type", "2");
			params.put("schoolId", ShareData.getShareIntData("schoolId")+"");
			// Title and content are percent-encoded with Uri.encode before being put into the
			// request parameters.
			params.put("title", Uri.encode(title));//通知标题
			params.put("content",Uri.encode(content));//通知内容
				StringBuilder  stringBuilder = new StringBuilder();
				for(int i=0;i<teacherIds.size();i++){
					stringBuilder.append(teacherIds.get(i).toString()+",");
				}
				//删掉最右的一位
				stringBuilder.deleteCharAt(stringBuilder.length()-1);
				params.put("targetIds", stringBuilder.toString());
				
				
			// Drops everything up to and including the first comma, so ",a.jpg,b.jpg" becomes
			// "a.jpg,b.jpg"; with no comma, indexOf gives -1 and the whole string is kept.
			params.put("imgUrls", imageNames.substring(imageNames.indexOf(",")+1));
			ArrayList<String> listImages = ThumbnailContainer.getInstance().getSelectImagesUpload();
			// The "add" placeholder is removed so that only real image paths go to the upload.
			if(listImages.contains("add")){
				listImages.remove("add");
			}
			if(listImages!=null && listImages.size()!=0){
				ProgressUtil.show(SendMessageActivity.this, "正在上传图片，请稍后",false);
				new UploadNoticeImagesTask(SendMessageActivity.this).execute(listImages);
			}else{
				// The progress dialog is shown only while the window has focus.
				if(hasWindowFocus()){
					ProgressUtil.show(SendMessageActivity.this, "正在发送通知，请稍后",false);
				}
				if(imageNames.equals("")){
					// An empty imageNames means no images, so the imgUrls key is removed from the
					// request entirely.
					params.remove("imgUrls");
				}
				new AddSchoolMessageTask(SendMessageActivity.this).execute(params);
			}
		}
	}
	/**
	 * The items and hashMap parameters hide the fields of the same name, so the dialog works only
	 * on the arrays it is given.
	 */
	public void multipleDialogByClass(String[] items, HashMap<Integer, Integer> hashMap) {
			AlertDialog.Builder builder = new AlertDialog.Builder(SendMessageActivity.this);
			builder.setTitle("教师选择");
			final boolean[] defaultSelectedStatus = new boolean[items.length];
			for (int i = 0; i < defaultSelectedStatus.length; i++) {
				defaultSelectedStatus[i] = false;
			}
			// Starts with every row unchecked, and each check writes true into the shared status
			// array.
			builder.setMultiChoiceItems(items, defaultSelectedStatus, new DialogInterface.OnMultiChoiceClickListener() {
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					if (isChecked) {
						defaultSelectedStatus[which] = isChecked;
					}
				}
			});
			builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Remembers the last checked row that has an id, and its name is used as the
					// label when exactly one teacher is chosen.
					int selectedRow = 0;
					for (int i = 0; i < defaultSelectedStatus.length; i++) {
						// A row without an id (a head teacher whose id is "null") can't be
						// addressed and is left out.
						if (defaultSelectedStatus[i] && hashMap.get(i) != null) {
							int teacherId = hashMap.get(i);
							selectedRow = i;
							teacherIds.add(teacherId);
							Log.i("MyInfo", "被选中项的名称和ID:    "+items[i]+"的id为："+teacherId);
						}
					}
					for (int i = 0; i < teacherIds.size(); i++) {
						Log.i("MyInfo", "被选中项的id："+String.valueOf(teacherIds.get(i)));
					}
					// Label is "无" for none, "多教师" for several, or the single teacher's name.
					if(teacherIds.size()==0){
						tv_teacher.setText("无");
						teacherIds.clear();
					}
					else if(teacherIds.size()>1){
						tv_teacher.setText("多教师");
					}else if(teacherIds.size()==1){					
						tv_teacher.setText(items[selectedRow]);
					}
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// 取消被选中的
					teacherIds.clear();
					tv_teacher.setText("无");
				}
			});
			builder.create().show();
		}

	private class MyOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// 给某个老师发通知
			if(getIntent().getIntExtra("flags", 0) == 1){
				teacherIds.clear();
				items = new String[1];
				HashMap<Integer, Integer> hashMap = new HashMap<Integer, Integer>();
				hashMap.put(0, getIntent().getIntExtra("senderId", 0));
				items[0] = getIntent().getStringExtra("senderName");
				tv_teacher.setText(items[0]);
				multipleDialogByClass(items,hashMap);	
			}else if(getIntent().getIntExtra("flags",0)==0)//获取可选教师
			{
				ProgressUtil.show(SendMessageActivity.this, "教师获取中，请稍后");
				HashMap<String, String> hashMap =new HashMap<String, String>();
				hashMap.put("ukey", ShareData.getShareStringData(Const.Ukey)+"");
				hashMap.put("sid", ShareData.getShareIntData("studentId")+"");
				new GetTeacherInfoTask(SendMessageActivity.this).execute(hashMap);	
			}
		}
	}
	/**Toast提示信息**/
	public void toastHint(String msg){
		// Hides the progress dialog before showing msg as a long toast.
		ProgressUtil.hide();
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	/**根据获取的教师信息弹出教师选择框**/
	public void changeUi(ArrayList<TeacherInfo> result){
		// Uses only the first TeacherInfo in the list, so an empty list throws
		// IndexOutOfBoundsException.
		ProgressUtil.hide();
		teacherIds.clear();
		hashMap = new HashMap<Integer, Integer>();
		// An assistant name that is null or the text "null" gives a one-row dialog with only the
		// head teacher.
		if(result.get(0).getAssistantName()==null||result.get(0).getAssistantName().equals(null)||result.get(0).getAssistantName().equals("null"))
		{
			items = new String[1];
			items[0] = result.get(0).getMasterName();
			if(result.get(0).getMasterId().equals("null"))
			{	
			}else{
				// Integer.parseInt throws NumberFormatException if the id is neither the text
				// "null" nor a number.
				hashMap.put(0,Integer.parseInt(result.get(0).getMasterId()));	
			}

		}
		else{
			items = new String[2];
			items[0] = result.get(0).getMasterName();
			// as above, a head teacher id of "null" leaves row 0 without a mapping
			if (!result.get(0).getMasterId().equals("null")) {
				hashMap.put(0, Integer.parseInt(result.get(0).getMasterId()));
			}
			items[1] = result.get(0).getAssistantName();
			// The assistant id is parsed with no "null" check, unlike the head teacher id.
			hashMap.put(1, Integer.parseInt(result.get(0).getAssistantId()));
		}
		Log.i("MyInfo", result.get(0).getMasterName()+"班主任的id="+result.get(0).getMasterId()+"/////"+result.get(0).getAssistantName()+"助理id="+result.get(0).getAssistantId());
		multipleDialogByClass(items,hashMap);	
	}
	/**发送消息的结果提示**/
	public void sendResultHint(int flag,String targetIds,String title,String content){
		ProgressUtil.hide();
		// A flag of 1 clears the recipients, image names, and fields, then closes; any other value
		// keeps the input so the user can retry.
		if (flag==1) {
			teacherIds.clear();
			imageNames="";
			Toast.makeText(getApplicationContext(), "发送消息成功", Toast.LENGTH_SHORT).show();
			tv_teacher.setText("教师");
			et_title.setText("");
			et_content.setText("");
			finish();
		}else {
			Toast.makeText(getApplicationContext(), "发送消息失败,请稍后重试", Toast.LENGTH_SHORT).show();
		}

	}
	/*内容输入框字数监听*/
	private class TextSizeUtils implements TextWatcher { // 文本输入超出指定长度时，进行截取
		// 输入框的最大文字长度
		private  int MAX_COUNT;
		// 监听器中的光标距离起始的位置
		private int editStart;
		// 监听器中的长按光标距离结束的位置
		private int editEnd;

		public TextSizeUtils(int MAX_COUNT){
			this.MAX_COUNT=MAX_COUNT;
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Removes this listener before editing s, because the edits would otherwise call
		 * afterTextChanged again.
		 */
		public void afterTextChanged(Editable s) {
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();
			// 先去掉监听器，否则会出现栈溢出
			et_content.removeTextChangedListener(this);
			if (s.toString().length() >= MAX_COUNT) {
				toastHint("输入字符超过400，已进行截取");
			}
			// Deletes the character just before the cursor until the length fits: with MAX_COUNT
			// 400 and 403 characters, cursor at 403, three deletions leave the cursor at 400.
			while (s.toString().length()  > MAX_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// Writes the trimmed text back and puts the cursor at the adjusted position.
			et_content.setText(s);
			et_content.setSelection(editStart);
			// 恢复监听器
			et_content.addTextChangedListener(this);
		}


		// 计算当前输入字符内容的长度
		private long calculateLength(CharSequence c) {
			// Characters with codes 1 to 126 count 0.5 and all others count 1, then the total is
			// rounded: "ab中" gives 2, and "abc" gives 1.5, which rounds to 2.
			double len = 0;
			for (int i = 0; i < c.length(); i++) {
				int tmp = c.charAt(i);
				if (tmp > 0 && tmp < 127) {
					len += 0.5;
				} else {
					len++;
				}
			}
			return Math.round(len);
		}
		// 获取输入字符的个数，半角为0.5个，全角为1个
		private long getInputCount() {
			return calculateLength(et_content.getText().toString());
		}
	}

}
