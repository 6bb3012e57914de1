/*
 * Runs the main screen as three embedded activities (notifications, homework, attendance). A
 * LocalActivityManager starts them, a ViewPager shows them as pages, and ActionBar tabs follow the
 * pages by position. On creation it stores the launch intent's login result in ShareData, picks a
 * start page from push extras, starts JPush, registers a message receiver and starts an automatic
 * version check. Every background request is built with handler.obtainMessage and a code (0, 2, 3,
 * 4 or 555), and that code picks the handler branch that runs on reply. Menu items are matched by
 * title and open screens, check for updates, launch another app or log out.
 */
package com.rentavel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.rentavel.R;
import com.rentavel.adapter.ViewPagerAdapter;
import com.rentavel.androidpn.ServiceManager;
import com.rentavel.consts.Const;
import com.rentavel.jpush.ExampleUtil;
import com.rentavel.model.Client;
import com.rentavel.model.LoginResult;
import com.rentavel.task.AuthRegistedTask;
import com.rentavel.task.ClientDownLoadTask;
import com.rentavel.task.ClientUpdateTask;
import com.rentavel.utils.CommonUtil;
import com.rentavel.utils.DownLoadUtil;
import com.rentavel.utils.ProgressUtil;
import com.rentavel.utils.ShareData;
import com.galhttprequest.GalDownLoadTask;
import com.galhttprequest.GalDownloadParams;
import com.galhttprequest.SimpleDownLoadTaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseActivity implements ActionBar.TabListener {
    /**
     * Set only by the handler's code-0 branch: 1 when that reply's arg1 is 1, otherwise 0; being
     * static, it is shared across instances.
     */
    public static int PUSH_REGISTED;
    /**
     * Hosts the embedded page activities; onCreate, onResume, onPause and onDestroy forward to it
     * so their lifecycles follow this screen.
     */
    private LocalActivityManager manager = null;
    private SharedPreferences sharedPrefs;
    private ServiceManager serviceManager;
    /**
     * Version info from the last update check; both update dialogs read its clientDownUrl when
     * confirmed, so it must be set before they are shown.
     */
    private Client client;
    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private ActionBar actionbar;
    /**
     * Tab titles from R.array.tabs; tab i and pager page i are paired by index alone.
     */
    private String[] tabs;
    /**
     * Start page key set by getPushExtra: "teacher" selects page 0, "homework" page 1, and null
     * leaves page 0.
     */
    private String mFrom;

    /**
     * Built while the activity is constructed on the main thread, so every reply branch runs there
     * and may touch views and dialogs.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Each case matches the code passed to obtainMessage by the method that started the
            // request.
            switch (msg.what) {
                // Reply to startXMPPService; the push service is started whichever way arg1 came
                // back.
                case 0:
                    if (msg.arg1 == 1) {
                        MainTabActivity.PUSH_REGISTED = 1;
                    } else {
                        MainTabActivity.PUSH_REGISTED = 0;
                    }
                    serviceManager = new ServiceManager(MainTabActivity.this);
                    serviceManager.setNotificationIcon(R.drawable.ic_launcher);
                    serviceManager.startService();
                    break;
                // Manual check from the menu. With server versionCode 12 and installed 11, 12 > 11
                // shows the download prompt; with 11 it shows the already-latest dialog.
                case 2:
                    Log.e("========", "==========msg.arg1" + msg.arg1);
                    // A zero arg1 or a null obj counts as a failed check and is only logged.
                    if (msg.arg1 != 0 && msg.obj != null) {
                        Log.e("MyInfo", "=====更新==handler===msg.obj=" + msg.obj.toString());
                        client = (Client) msg.obj;
                        Log.i("MyInfo", "获取到的版本号：" + client.versionCode);
                        if (client.versionCode > CommonUtil.getVersionCode(MainTabActivity.this)) {
                            //应用在服务器有新版本
                            Log.i("MyInfo", "有更新版本");
                            download_new_APK();
                        } else {
                            Log.i("MyInfo", "已经是最新版本");
                            showNoUpdate();
                        }

                    } else {
                        Log.e("MyInfo", "获取更新失败");
                    }
                    break;
                // Reply from ClientDownLoadTask started by either update dialog; installation
                // follows the download directly.
                case 3:
                    //下载成功
                    //下载完成后，触发安装的操作！！
                    Log.i("MyInfo", "版本安装......");
                    CommonUtil.installAPK(MainTabActivity.this);
                    break;
                // Automatic check from onCreate; unlike case 2 it shows nothing when no newer
                // version exists, so startup stays quiet.
                case 4:
                    if (msg.arg1 == 0 || msg.obj == null) {
                        Log.i("MyInfo", "获取更新失败");
                    } else {
                        Log.i("MyInfo", "msg.obj=" + msg.obj.toString());
                        client = (Client) msg.obj;
                        Log.i("MyInfo", "获取到的版本号：" + client.versionCode);
                        if (client.versionCode > CommonUtil.getVersionCode(MainTabActivity.this)) {
                            //应用在服务器有新版本
                            Log.i("MyInfo", "有更新版本");
                            downloadAPKOrExit();
                        } else {
                            Log.i("MyInfo", "已经是最新版本");
                        }
                    }
                    break;
                // Reply to downloadAPK; the progress shown before that request is hidden here
                // whatever the outcome.
                case 555:
                    ProgressUtil.hide();
                    if (msg.arg1 == 0 || msg.obj == null) {
                        Toast.makeText(MainTabActivity.this, "获取下载地址失败", Toast.LENGTH_LONG).show();
                    } else {
                        // Local variable, so the field client kept from update checks is not
                        // overwritten by this lookup.
                        Client client = (Client) msg.obj;
                        Log.e("=======", "==========handler555======" + client.toString());
                        // A null URL, an empty string and the literal text "null" are all treated
                        // as a missing address.
                        if (client.clientDownUrl == null || client.clientDownUrl.equals("") || client.clientDownUrl.equals("null")) {
                            Toast.makeText(MainTabActivity.this, "获取下载地址失败", Toast.LENGTH_LONG).show();
                        } else {
                            // The finished download is handed to mDownLoadListener, which opens
                            // the file.
                            final GalDownloadParams gdp = new GalDownloadParams(client.clientDownUrl, "axtschool", Const.APKFILENAME, MainTabActivity.this, 2);
                            GalDownLoadTask galTask = new GalDownLoadTask(MainTabActivity.this, mDownLoadListener);
                            galTask.execute(gdp);
                        }
                    }
                    break;
            }
        }
    };
    private MessageReceiver mMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintab);
        // dispatchCreate must run before getView calls manager.startActivity, which is why both
        // come before initView.
        manager = new LocalActivityManager(this, true);
        manager.dispatchCreate(savedInstanceState);
        // initData runs first because it sets mFrom, which initView passes to selectTab.
        initData();
        initView();
        JPushInterface.setDebugMode(false);
        // init comes before resumePush so push is set up before being resumed.
        JPushInterface.init(this);
        JPushInterface.resumePush(this);
        registerMessageReceiver();
        // Assigned before any download can begin: downloads only start from menu dialogs, which
        // appear after onCreate returns.
        mDownLoadListener = new SimpleDownLoadTaskListener(this) {

            @Override
            public void onLoadFinish(Context context, GalDownloadParams params) {
                super.onLoadFinish(context, params);
                // A null params skips opening, so a finish callback without parameters does
                // nothing here.
                if (params != null) {
                    File file = new File(params.getFileName());
                    DownLoadUtil.openFile(file, MainTabActivity.this);
                }
            }
        };

        //======自动检查更新软件版本
        autoUpdateClient();
    }

    /**
     * Builds tabs first, then the pages, then jumps to the page chosen by mFrom.
     */
    private void initView() {
        actionbar = getSupportActionBar();
        actionbar.setIcon(R.drawable.action_icon_user);
        actionbar.setTitle(R.string.common_appname);
        actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Tabs are added before mViewPager is assigned, so a selection callback fired while adding
        // them finds it null; onTabSelected guards for that.
        initTabs();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        ArrayList<View> list = new ArrayList<View>();

        // Insertion order fixes page indices: notice 0, homework 1, attendance 2, which selectTab
        // and the tabs rely on.
        list.add(getView("notice", new Intent(this, NotificationActivity.class)));
        list.add(getView("homework", new Intent(this, HomeWorkActivity.class)));
        list.add(getView("attendance", new Intent(this, AttendanceActivity.class)));
        mAdapter = new ViewPagerAdapter(list);
        mViewPager.setAdapter(mAdapter);
        // Page 0 is the default; selectTab may move it when mFrom is set.
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        selectTab(mFrom);
    }

    /**
     * Reads the JPush extra JSON from the launch intent. Example: {"type":"2"} gives 2 > 0, so
     * "teacher"; {"type":"0"} or unparsable JSON leaves 0 or -1, so "homework"; no extra at all
     * gives type 1, so "teacher". With no bundle, mFrom stays null.
     */
    private void getPushExtra() {
        Bundle bundle = getIntent().getExtras();
        int type = -1;
        if (bundle != null) {
            String typeStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // A missing or empty extra is treated as type 1 in the else branch.
            if (typeStr != null && typeStr.length() > 0) {
                JSONObject typeJson = null;
                try {
                    typeJson = new JSONObject(typeStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing failed typeJson is null, type stays -1 and the homework page is
                // chosen.
                if (typeJson != null) {
                    try {
                        type = Integer.parseInt(typeJson.getString("type"));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                type = 1;
            }
            if (type > 0) {
                mFrom = "teacher";
            } else {
                mFrom = "homework";
            }
        }

    }

    /**
     * Copies the first login result and its first student into ShareData, then binds push to that
     * guardian.
     */
    private void initData() {
        getPushExtra();
        LoginResult lr = getIntent().getParcelableExtra("LoginResult");
        // ShareData.init must come before any of the setters below.
        ShareData.init(this);
        if (lr != null) {
            Log.e("===========", "=========getIntent loginresult========" + lr.toString());
            ShareData.setShareBooleanData("login", true);
            // Requires at least one result and at least one student in it; index 0 of an empty
            // list throws.
            ShareData.setShareIntData("parentId", (lr.getResult().get(0).getGuarderId()));
            ShareData.setShareStringData("username", lr.getResult().get(0).getUsername());
            ShareData.setShareStringData("realpassword", lr.getResult().get(0).getPassword());
            ShareData.setShareStringData("realname", lr.getResult().get(0).getRealname());
            ShareData.setShareIntData("isBond", lr.getResult().get(0).getIsBinding());
            ShareData.setShareIntData("schoolId", lr.getResult().get(0).getStudent().get(0).getSchoolId());

            ShareData.setShareIntData("studentId", lr.getResult().get(0).getStudent().get(0).getId());
            ShareData.setShareStringData("studentname", lr.getResult().get(0).getStudent().get(0).getName());
            JPushInterface.resumePush(this);
            // The JPush alias is the guardian id as text; mAliasCallback is a field initializer,
            // so it is already set when onCreate reaches this call.
            JPushInterface.setAlias(this, String.valueOf(lr.getResult().get(0).getGuarderId()), mAliasCallback);
        }
    }

    /**
     * Any non-OK result, and an OK result with request code 0, both end in logout; OK with any
     * other code is only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Log.e("maintab", "print result ok");
            switch (requestCode) {
                case 0:
                    Toast.makeText(this, R.string.bond_success, Toast.LENGTH_LONG).show();
                    logout();
                    break;

            }
        } else {
            Toast.makeText(this, R.string.bond_fail, Toast.LENGTH_LONG).show();
            logout();
        }
    }

    /**
     * Only the two known keys move the pager; any other non-null value still refreshes the
     * adapter.
     */
    private void selectTab(String from) {
        if (from != null) {

            if (from.equals("homework")) {
                mViewPager.setCurrentItem(1);
            } else if (from.equals("teacher")) {
                mViewPager.setCurrentItem(0);
            }
            mAdapter.notifyDataSetChanged();

        }
    }

    private static final int MSG_SET_ALIAS = 1001;
    private static final String TAG = "MainTabActivity";
    private static final boolean SHOW_LOGS = true;
    private SimpleDownLoadTaskListener mDownLoadListener;
    /**
     * Handles the result of setAlias from initData; only a timeout is retried.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                // Code 0 means the alias was accepted.
                case 0:
                    logs = "Set tag and alias success--" + alias;
                    Log.e(TAG, logs);
                    break;

                // On timeout with a network, a MSG_SET_ALIAS message carrying the alias is posted
                // to mHandler after 1000 * 60 = 60000 ms; without a network nothing is retried.
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i(TAG, logs);
                    if (ExampleUtil.isConnected(getApplicationContext())) {
                        mHandler.sendMessageDelayed(
                                mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    } else {
                        Log.e(TAG, "No network");
                    }
                    break;

                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e(TAG, logs);
            }
        }

    };

    /**
     * Clears the action bar tabs, then builds one tab per title while tabs is null; this activity
     * calls it only from initView.
     */
    private void initTabs() {
        actionbar.removeAllTabs();
        //Only load the tabs the first time
        if (tabs == null) {
            tabs = getResources().getStringArray(R.array.tabs);
            for (int i = 0; i < tabs.length; i++) {

                // Only the TextView from this inflated layout is used as the tab's custom view;
                // the outer layout is dropped.
                View customView = LayoutInflater.from(this).inflate(R.layout.tab_title, null);
                ActionBar.Tab tab = actionbar.newTab();
                tab.setText(tabs[i]);
                TextView titleTV = (TextView) customView.findViewById(R.id.action_custom_title);
                titleTV.setText(tabs[i]);
                tab.setCustomView(titleTV);
                // This activity receives tab selections and moves the pager to the tab's position.
                tab.setTabListener(this);
                actionbar.addTab(tab);
            }
        }
    }

    /**
     * Starts the activity under id and returns its window's decor view, which becomes a pager
     * page.
     */
    private View getView(String id, Intent intent) {
        return manager.startActivity(id, intent).getDecorView();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Builds two submenus shown on the action bar; onMenuItemSelected tells items apart by title
     * text, not by id.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        SubMenu historyMenu = menu.addSubMenu(getResources().getString(R.string.common_history));
        historyMenu.add(R.string.common_notify_history).setIcon(R.drawable.action_homework_title);
        historyMenu.add(R.string.common_homework_history).setIcon(R.drawable.item_image_homework);
        historyMenu.add(R.string.common_send_message).setIcon(R.drawable.action_homework_title);
        MenuItem historyMenuItem = historyMenu.getItem();
        historyMenuItem.setIcon(R.drawable.actionbar_add_icon);
        historyMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        SubMenu overflow = menu.addSubMenu(getResources().getString(R.string.common_more));
        // Its title is the stored student name, so selecting it runs no branch unless that name
        // equals one of the resource strings.
        overflow.add(ShareData.getShareStringData("studentname")).setIcon(R.drawable.action_menu_username);
        overflow.add(R.string.common_location).setIcon(R.drawable.action_menu_location);
        overflow.add(R.string.common_feedback).setIcon(R.drawable.action_menu_feedback);
        overflow.add(R.string.common_about).setIcon(R.drawable.action_menu_aboutus);
        overflow.add(R.string.common_update).setIcon(R.drawable.action_menu_update);
        overflow.add(R.string.common_exit).setIcon(R.drawable.action_menu_logout);
        MenuItem menuoverflow = overflow.getItem();
        menuoverflow.setIcon(R.drawable.actionbar_more_icon);
        menuoverflow.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Compares the selected title with each resource string in turn; the first match runs, and
     * super is always called afterwards.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        Intent i;
        CharSequence title = item.getTitle();
        if (title.equals(getResources().getString(R.string.common_notify_history))) {
            i = new Intent(this, NotificationHistoryActivity.class);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.common_homework_history))) {
            i = new Intent(this, HomeworkHistoryActivity.class);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.common_send_message))) {
            i = new Intent(this, SendMessageActivity.class);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.common_location))) {
            // Explicit component in another package, so the launch works only when that app is
            // installed.
            ComponentName cn = new ComponentName("com.hebg3.cetc_parents",
                    "com.hebg3.cetc_parents.presentation.activity.SplashActivity");
            i = new Intent();
            i.setComponent(cn);
            // the login goes only to a safety app signed with this app's key
            if (getPackageManager().checkSignatures(getPackageName(), cn.getPackageName()) == PackageManager.SIGNATURE_MATCH) {
                // Without a signature match the app is still started, only without the login
                // extras.
                i.putExtra("username", ShareData.getShareStringData("username"));
                i.putExtra("password", ShareData.getShareStringData("realpassword"));
            }
            try {
                // If the component cannot be resolved this throws, and the catch offers to
                // download the app instead.
                startActivity(i);
            } catch (Exception e) {
                Log.e("MainTabActivity",e.getMessage());
                AlertDialog alertDialog = ProgressUtil.getAlertDialog(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Download starts only when external storage is mounted; otherwise the tap
                        // is just logged.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            ProgressUtil.show(MainTabActivity.this, "正在下载，请稍等", true);
                            // Requests the download address; the reply arrives as code 555, which
                            // hides this progress.
                            downloadAPK();
                        } else {
                            Log.i("MyInfo", "无sd卡");
                        }
                    }
                }, "现在下载学生安全卫士么？", "立即下载", "下次再说");
                alertDialog.show();
            }
        } else if (title.equals(getResources().getString(R.string.common_feedback))) {
            i = new Intent(this, FeedBackActivity.class);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.common_about))) {
            i = new Intent(this, AboutActivity.class);
            startActivity(i);
        } else if (title.equals(getResources().getString(R.string.common_update))) {
            updateClient();
        } else if (title.equals(getResources().getString(R.string.common_exit))) {
            showExit();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Guards against the null pager during initTabs, before initView assigns it.
        if (mViewPager != null)
            mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Looks up the download address for the other app with a literal type "1" rather than
     * Const.CLIENT_TYPE; the reply goes to case 555.
     */
    private void downloadAPK() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", "1");
        new ClientUpdateTask(this, handler.obtainMessage(555)).execute(hashMap);
    }

    /**
     * Manual update check for this app; the reply goes to case 2.
     */
    private void updateClient() {
        //=============检查apk更新==========//
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("type", String.valueOf(Const.CLIENT_TYPE));
        new ClientUpdateTask(this, handler.obtainMessage(2)).execute(hashMap);
    }

    /**
     * Automatic update check run from onCreate; the reply goes to case 4.
     */
    private void autoUpdateClient() {
        Log.i("MyInfo", "开始自动检查更新软件!");
        String realName = ShareData.getShareStringData("realname");
        // A null realname means no stored login data, so the check is skipped and the user is
        // asked to log in again.
        if (realName == null) {
            Toast.makeText(MainTabActivity.this, "未获取到家长信息，请重新登录!", Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("type", String.valueOf(Const.CLIENT_TYPE));
            new ClientUpdateTask(this, handler.obtainMessage(4)).execute(hashMap);
        }
    }

    /**
     * Prompt used by the manual check; confirming downloads client.clientDownUrl, and completion
     * arrives as code 3 to install.
     */
    public void download_new_APK() {

        AlertDialog alertDialog = ProgressUtil.getAlertDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Same storage check as the other download prompts; without mounted storage
                // nothing is downloaded.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ProgressUtil.show(MainTabActivity.this, "正在下载更新，请稍等", true);
                    new ClientDownLoadTask(handler.obtainMessage(3), client.clientDownUrl).execute();
                } else {
                    Log.i("MyInfo", "无sd卡");
                }
            }
        }, "发现新版本，现在更新吗？", "立即下载", "下次再说");
        alertDialog.show();
    }

    /**
     * Sends the stored axtId as text; the reply is handled as code 0.
     */
    private void startXMPPService() {
        new AuthRegistedTask(this, handler.obtainMessage(0)).execute(ShareData.getShareIntData("axtId") + "");
    }

    /**
     * Confirmation before logout; the second button closes the dialog and does nothing else.
     */
    private void showExit() {
        AlertDialog isExit = new AlertDialog.Builder(this).create();
        isExit.setTitle("系统提示");
        isExit.setMessage("注销当前账号?（注销后将不会收到推送消息）");
        isExit.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                logout();
            }
        });
        isExit.setButton2("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        isExit.show();
    }

    /**
     * Prompt used by the automatic check; instead of postponing, its negative button logs the user
     * out.
     */
    public void downloadAPKOrExit() {
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("家校平台-家长端")
                .setMessage("发现新版本，现在更新吗？")
                .setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            ProgressUtil.show(MainTabActivity.this, "正在下载更新，请稍等", true);
                            new ClientDownLoadTask(handler.obtainMessage(3), client.clientDownUrl).execute();
                        } else {
                            Log.i("MyInfo", "无sd卡");
                        }
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        logout();
                    }
                })
                .create();
        // Touching outside the dialog does not dismiss it, so the user must choose a button.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Shown only by the manual check (case 2) when the server version is not newer.
     */
    private void showNoUpdate() {
        AlertDialog isExit = new AlertDialog.Builder(this).create();
        isExit.setTitle("系统提示");
        isExit.setMessage("当前已是最新版本！");
        isExit.setButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        isExit.show();
    }

    /**
     * When "remember" is false, stored credentials and ids are reset to null or -1; push
     * registration and the login flag are cleared either way.
     */
    private void logout() {
        if (!ShareData.getShareBooleanData("remember")) {
            ShareData.init(this);
            ShareData.setShareStringData("username", null);
            ShareData.setShareStringData("password", null);
            ShareData.setShareIntData("parentId", -1);
            ShareData.setShareIntData("axtId", -1);
            ShareData.setShareStringData("username", null);
            ShareData.setShareStringData("realpassword", null);
            ShareData.setShareStringData("realname", null);
            ShareData.setShareIntData("isBond", -1);
            ShareData.setShareIntData("schoolId", -1);
            ShareData.setShareIntData("studentId", -1);
        }
        //退出程序前取消注册

        unregisterReceiver(mMessageReceiver);
        // onDestroy checks this field for null; unregistering the same receiver twice would throw
        // IllegalArgumentException.
        mMessageReceiver = null;
        // Stops JPush; onCreate and onResume call resumePush to turn it back on.
        JPushInterface.stopPush(this);
        ShareData.setShareBooleanData("login", false);
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
        // Finishing after starting LoginActivity takes this screen off the back stack.
        finish();
    }

    //检测APP在前台还是后台
    @Override
    protected void onResume() {
        // Set before super so the foreground flag is already true while the resume work runs.
        Const.isForeground = true;
        super.onResume();
        // Resumes the embedded page activities together with this one.
        manager.dispatchResume();
        JPushInterface.resumePush(this);
    }

    @Override
    protected void onPause() {
        Const.isForeground = false;
        super.onPause();
        // isFinishing() tells the embedded activities whether they are about to finish as well.
        manager.dispatchPause(isFinishing());
    }

    @Override
    protected void onDestroy() {
        // logout has unregistered the receiver already
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }
        // Tears down the embedded activities, finishing them too when this activity is finishing.
        manager.dispatchDestroy(isFinishing());
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a back press is taken; repeats and the key-up fall through
        // to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            // consumed, so back moves the app to the background instead of finishing this screen
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Registered once from onCreate and unregistered in logout or onDestroy.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // Priority changes only the order of ordered broadcasts among receivers of this action.
        filter.setPriority(1000);
        filter.addAction(Const.MESSAGE_RECEIVED_ACTION);
        registerReceiver(mMessageReceiver, filter);
    }

    /**
     * Receives Const.MESSAGE_RECEIVED_ACTION broadcasts and only logs their message and extras.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again even though the filter holds only this one.
            if (Const.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
                String message = intent.getStringExtra(Const.KEY_MESSAGE);
                String extras = intent.getStringExtra(Const.KEY_EXTRAS);
                StringBuilder showMsg = new StringBuilder();
                showMsg.append("message : " + message + "\n");
                // The extras line is added only when ExampleUtil.isEmpty reports non-empty text.
                if (!ExampleUtil.isEmpty(extras)) {
                    showMsg.append("extras : " + extras + "\n");
                }
                Log.e("MainTabActivity", "showMsg is " + showMsg.toString());
            }
        }
    }

    /**
     * Keeps the selected tab in step when the user swipes the pager.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Tab and page share an index, so swiping to page 2 selects tab 2.
            actionbar.selectTab(actionbar.getTabAt(position));
        }
    }
}
