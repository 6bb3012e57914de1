/*
 * Shows one notification. The intent extras fill in the title, sender and time straight away, and
 * a background request then fetches the body and its images by notice id. refreshView turns the
 * result into HTML text and three parallel URL arrays. The gallery adapter and the full-screen
 * image pager both read the large-image array. The options menu offers a reply to the sender only
 * when the intent's type is 1, and the reply screen gets the sender id and name that initData
 * read.
 */
package com.rentavel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.rentavel.R;
import com.rentavel.consts.Const;
import com.rentavel.image.ImagePagerActivity;
import com.rentavel.model.ImageDetails;
import com.rentavel.model.ImagePath;
import com.rentavel.model.MyGallery;
import com.rentavel.task.GetNotifyContentTask;
import com.rentavel.utils.ProgressUtil;
import com.rentavel.utils.ShareData;
import com.rentavel.widgets.CopyText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

public class NotifyContentActivity extends com.rentavel.image.BaseActivity {

	// 内容
	private CopyText mNotifyContent;
	// 标题
	private TextView mNotifyTitle;
	// activity_notifycontent_sendName
	private TextView mNotifySenderName;
	// activity_notifycontent_createTime
	private TextView mCreateTime;
	// activity's action bar
	private ActionBar actionbar;
	// gallery
	private MyGallery gy_images;

	private int mType;
	private int noticeId;
	private int receiverId;
	private String title;
	private String content;
	private String senderName;
	private int mSenderId;
	private String createTime;
	// nid:通知id
	private int mNoticeId;
	// 图片地址
	private String[] smallImageUrl;
	private String[] largeImageUrl;

	private String[] nativeImageUrl;
	// 是否有图片的标记
	private boolean imageFlag;
	// Universal图片显示选项
	private DisplayImageOptions options;

	/**
	 * For what 0, shows msg.obj as a short toast whatever arg1 holds; other codes are ignored.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.arg1 > 0) {
					Toast.makeText(NotifyContentActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(NotifyContentActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifycontent);
		// initView must run first because initData writes into the views it looks up. initData
		// must run before getContentData because the request uses noticeId, which initData sets.
		initView();
		initData();

		getContentData();
		addListener();
	}

	/**
	 * Reads every value from the launching intent. Missing ints fall back to 0, and the type falls
	 * back to -1. The sender and time labels keep their layout text when their extras are absent.
	 */
	private void initData() {
		Intent i = getIntent();
		content = i.getStringExtra("NOTIFY_CONTENT");
		title = i.getStringExtra("NOTIFY_TITLE");

		mNotifyTitle.setText(title);

		mNoticeId = i.getIntExtra("notifyId", 0);

		// 发送者senderName
		senderName = i.getStringExtra("senderName");

		if (senderName != null) {
			mNotifySenderName.setText("发送者: " + senderName);
		}

		// 发送者ID
		mSenderId = i.getIntExtra("senderId", 0);

		createTime = i.getStringExtra("createTime");

		if (createTime != null) {
			mCreateTime.setText("时间: " + createTime);
		}
		imageFlag = i.getBooleanExtra("imageFlag", false);

		// With imageFlag false, which is also the default when the extra is missing, the gallery
		// is removed from the layout so no space is kept for it.
		if (!imageFlag) {
			gy_images.setVisibility(View.GONE);
		} else if (imageFlag)
			gy_images.setVisibility(View.VISIBLE);
		// noticeId and mNoticeId both come from the notifyId extra; only noticeId is sent in the
		// content request.
		noticeId = i.getIntExtra("notifyId", 0);
		receiverId = i.getIntExtra("parentId", 0);
		mType = i.getIntExtra("type", -1);
		// Images show a loading, empty-URI or error drawable to match their state, are cached in
		// memory and on disk, and are decoded as RGB_565, which takes two bytes per pixel instead
		// of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_no_image1)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Sets up the shared ImageLoader with library defaults before refreshView can attach the
		// adapter that loads images.
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	/***
	 * @param result
	 * @see 此方法作用 填充UI
	 */
	@SuppressLint("NewApi")
	public void refreshView(ImageDetails result) {
		// Hides the progress dialog that getContentData showed before any branch runs, so the
		// dialog is also dismissed when the fetch fails.
		ProgressUtil.hide();
		// A null result and a result with null content both show the same failure toast and leave
		// the body text empty.
		if (result == null) {
			Toast.makeText(NotifyContentActivity.this, "内容获取失败，请稍后重试", Toast.LENGTH_LONG)
					.show();
		} else {
			// This local hides the field of the same name, so the field keeps the NOTIFY_CONTENT
			// value from the intent.
			String content = result.getContent();
			if (content != null) {
				mNotifyContent.setText(Html.fromHtml(content));
				ArrayList<ImagePath> imagePaths = result.getImagePaths();
				// The three arrays are rebuilt at the same length and filled index by index, so
				// position i names the same image in each. The adapter is attached only when there
				// is at least one image. An empty or null list leaves the text shown but toasts an
				// image failure.
				if (imagePaths != null && imagePaths.size() != 0) {
					smallImageUrl = new String[imagePaths.size()];
					largeImageUrl = new String[imagePaths.size()];
					nativeImageUrl = new String[imagePaths.size()];
					for (int i = 0; i < imagePaths.size(); i++) {
						ImagePath imagePath = imagePaths.get(i);
						smallImageUrl[i] = imagePath.getSmallUrl();
						largeImageUrl[i] = imagePath.getLargeUrl();
						nativeImageUrl[i] = imagePath.getNativePath();
					}
					gy_images.setAdapter(new ImageGalleryAdapter());
				} else {
					Toast.makeText(NotifyContentActivity.this, "图片获取失败，请稍后重试",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(NotifyContentActivity.this, "内容获取失败，请稍后重试",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	// 监听
	private void addListener() {
		gy_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping position n opens the pager at image n of largeImageUrl, the same array
				// the adapter counts, so the positions line up.
				startImagePagerActivity(position);
			}
		});

	}

	private void startImagePagerActivity(int position) {
		// 跳转到大图显示界面
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra(Const.Extra.IMAGES, largeImageUrl);
		intent.putExtra(Const.Extra.IMAGE_POSITION,
				position);
		startActivity(intent);
	}

	// 获取内容数据
	private void getContentData() {
		// Asks for the notice by its id (nids) with the stored ukey; type and target are fixed at
		// 2. The progress dialog stays up until refreshView hides it.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("ukey", ShareData.getShareStringData(Const.Ukey));
		hashMap.put("type", "2");
		hashMap.put("nids", noticeId + "");
		hashMap.put("target", "2");
		ProgressUtil.show(NotifyContentActivity.this, "内容获取中，请稍后");
		new GetNotifyContentTask(this).execute(hashMap);
	}

	private void initView() {
		actionbar = getSupportActionBar();
		actionbar.setTitle(getResources().getString(R.string.notification));
		actionbar.setIcon(R.drawable.notify_his_icon);
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.actionbar_bg));
		actionbar.setDisplayHomeAsUpEnabled(true);
		mNotifyContent = (CopyText) findViewById(R.id.notify_content);

		// Lets links in the HTML body, set later by refreshView, respond to taps.
		mNotifyContent.setMovementMethod(LinkMovementMethod.getInstance());

		mNotifyTitle = (TextView) findViewById(R.id.notify_title);

		mNotifySenderName = (TextView) findViewById(R.id.activity_notifycontent_sendName);

		mCreateTime = (TextView) findViewById(R.id.activity_notifycontent_createTime);

		gy_images = (MyGallery) findViewById(R.id.notifycontent_gallery);
		// The margin is worked out once here from the screen width, before any image exists.
		alignGalleryToLeft(gy_images);
	}

	@SuppressWarnings("deprecation")
	private void alignGalleryToLeft(Gallery gallery) {
		// Moves the gallery left through a negative left margin so its first item sits near the
		// left edge rather than the centre. At density 2.0 on a 1080-pixel screen, imageWidth is
		// 210 and spaceWidth is 20, so offset = 1080 - 210 - 40 = 830 and the left margin becomes
		// -830.
		int singleImageWidth = 105;
		int space = 10;
		int offset;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int imageWidth = getsize(singleImageWidth);
		int spaceWidth = getsize(space);

		// Only a screen no wider than one image uses the half-width form. A 200-pixel screen with
		// 210 and 20 gives 100 - 105 - 20 = -25, so the margin becomes +25.
		if (screenWidth <= imageWidth)
			offset = screenWidth / 2 - imageWidth / 2 - spaceWidth;
		else
			offset = screenWidth - imageWidth - spaceWidth * 2;
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	/**
	 * dip转换为像素
	 */
	public int getsize(int size) {
		// Converts dp to pixels, rounding to the nearest whole pixel: 105 dp at density 1.5 gives
		// 157.5 + 0.5 = 158.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return (int) (size * dm.density + 0.5);
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		getSupportMenuInflater().inflate(R.menu.notifycontentactivity, menu);
		// Type 0 hides the reply item and type 1 shows it. Any other value, including the -1
		// default, keeps the visibility set in the menu resource.
		if (mType == 0) {
			menu.findItem(R.id.menu_detail_send).setVisible(false);
		} else if (mType == 1) {
			menu.findItem(R.id.menu_detail_send).setVisible(true);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_detail_send:
			// The reply screen gets the sender id and name read from the intent, along with a
			// fixed flags value of 1.
			Intent intent = new Intent(NotifyContentActivity.this,
					SendMessageActivity.class);
			intent.putExtra("senderId", mSenderId);
			intent.putExtra("senderName", senderName);
			intent.putExtra("flags", 1);
			Log.i("MyInfo-----------", "传之前的发送者ID：" + mSenderId + "传之前的发送者名字："
					+ senderName);

			startActivity(intent);
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Takes its item count and its images from largeImageUrl, so it must only be created after
	 * refreshView has filled that array. Items and ids are just their positions.
	 */
	private class ImageGalleryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return largeImageUrl.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			// Each call returns a new RelativeLayout; an ImageView is inflated into it only when
			// no recycled view is passed in.
			RelativeLayout relative = new RelativeLayout(
					NotifyContentActivity.this);
			if (imageView == null) {
				imageView = (ImageView) getLayoutInflater().inflate(
						R.layout.item_gallery_image, parent, false);
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				relative.setPadding(2, 2, 2, 2);
				relative.setBackgroundResource(R.drawable.bg_gallery);
				relative.addView(imageView);
			}

			// Loads the large URL, not the small one, into the cell with the options built in
			// initData.
			imageLoader.displayImage(largeImageUrl[position], imageView,
					options);
			return relative;
		}
	}
}
