/*
 * A dialog activity that binds a student number to a school for the user identified by the ukey
 * extra. Tapping the schools button runs GetSchoolListTask, whose reply (what 0) opens ListDialog
 * for a single choice; that result comes back through onActivityResult with request code 0 and
 * fills schoolId and the button label. OK checks the number, the school and gid, then runs
 * BondTask, whose reply (what 1) either returns RESULT_OK with "bondlogin" true or clears the
 * saved login and opens LoginActivity. Cancel and Back take that same clearing path. Both tasks
 * report to the one mHandler, told apart by msg.what.
 */
package com.rentavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.rentavel.R;
import com.rentavel.activity.LoginActivity;
import com.rentavel.consts.Const;
import com.rentavel.model.School;
import com.rentavel.task.BondTask;
import com.rentavel.task.GetSchoolListTask;

import java.util.ArrayList;
import java.util.HashMap;

public class EditorDialog extends Activity implements View.OnClickListener {
    private EditText et;
    private Button btn_ok;
    private Button  btn_cancel;
    private Button  btn_schools;
    /**
     * Zero means no school picked yet; OK refuses to submit while it stays 0.
     */
    private int schoolId;
    private int index;
    private School schoolBack;
    private ArrayList<School> list;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0://学校单选
                index = data.getIntExtra("index", 0);
                schoolBack = (School) data.getSerializableExtra("data");
                // A null School leaves the earlier choice and label in place.
                if(schoolBack != null){
                  schoolId = schoolBack.getId();
                  btn_schools.setText(schoolBack.getName());
                }
                break;
            }
        }
    }

	private String ukey;
	
	private static int default_width = 240;//默认宽度
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bond);
        ukey = getIntent().getStringExtra(Const.Ukey);
        // The -1 default marks a missing extra; OK refuses to submit while gid is -1.
        gid = getIntent().getIntExtra("gid",-1);
        btn_schools = (Button)findViewById(R.id.schools);
        btn_schools.setOnClickListener(this);
        et = (EditText) findViewById(R.id.student_id);
        btn_ok = (Button) findViewById(R.id.bond_ok);
        btn_ok.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.bond_cancel);
        btn_cancel.setOnClickListener(this);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        float density = getDensity(this);
        params.width = (int) (default_width * density);
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }
    private float getDensity(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.density;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_ok) {
        	String content = et.getText().toString();
			// Checks run in order: blank number, then no school, then missing gid. The first one
			// that fails shows a toast and stops the submit.
			if (CommonUtil.isBlank(content)){
				Toast.makeText(this,R.string.login_typeid, Toast.LENGTH_LONG).show();
				return;
			}
			if(schoolId == 0){
				Toast.makeText(this,"请选择学校", Toast.LENGTH_LONG).show();
				return;
			}
			if(gid == -1){
				Toast.makeText(this,"参数错误，请与系统管理员联系", Toast.LENGTH_LONG).show();
				return;
			}
			// Every value goes as a string, e.g. schoolId 12 becomes "12".
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("ukey", ukey);
			hashMap.put("sid", schoolId + "");
			hashMap.put("stuno",content+"");
			hashMap.put("gid",gid+"");
			new BondTask(this,mHandler.obtainMessage(1)).execute(hashMap);
        } else if (v == btn_cancel) {
        	clearLoginData();
        } else if (v == btn_schools) {
			 HashMap<String, String> hashMap = new HashMap<String, String>();
			 // The school list is fetched only when ukey is non-null and non-empty; otherwise a
			 // toast is shown and nothing runs.
			 if( ukey != null && !ukey.equals("")){
				   hashMap.put("ukey", ukey);
				   // GetSchoolListTask reports back as message what 0.
				   new GetSchoolListTask(this,mHandler.obtainMessage(0)).execute(hashMap);
			 }else{
				 Toast.makeText(this, "返回Ukey失败", Toast.LENGTH_LONG).show();
			 }
		}
    }
	
	private int gid = -1;
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                	// arg1 above zero counts as success, and ListDialog opens only for a non-empty
                	// list, so an empty reply does nothing visible.
                	if(msg.arg1>0){
                		Intent i = new Intent();
        				list = (ArrayList<School>)msg.obj;
        				if(list != null && list.size() > 0){
        				   i.setClass(EditorDialog.this, ListDialog.class);
 					       i.putExtra("schoolList", list);
 					       // Request code 0 is the one case 0 in onActivityResult expects.
 					       startActivityForResult(i, 0);
        				}
                	 }
                     break;
                case 1:
                	if(msg.arg1>0){
                		Toast.makeText(EditorDialog.this, R.string.bond_success, Toast.LENGTH_LONG).show();
                		// The caller reads "bondlogin" from this result to know the binding
                		// worked.
                		EditorDialog.this.setResult(RESULT_OK, new Intent().putExtra("bondlogin", true));
                		finish();
                	} else {
						// On failure, obj, when present, is taken as a String message to show
						// before the login data is cleared.
						if (msg.obj != null){
							Toast.makeText(EditorDialog.this, (String) msg.obj, Toast.LENGTH_LONG).show();
						}
						clearLoginData();
					}
                    break;
              default:
                    break;
            }
        }
    };
    
    /**
     * Blanks the stored username and password and turns off remember and autologin, so the login
     * screen opened next starts empty. It then finishes this dialog.
     */
    private void clearLoginData() {
		ShareData.init(this);
		ShareData.setShareStringData("username", null);
		ShareData.setShareStringData("password", null);
		ShareData.setShareBooleanData("remember", false);
		ShareData.setShareBooleanData("autologin", false);
		startActivity(new Intent(EditorDialog.this,LoginActivity.class));
		finish();
	}
	@Override
	public void onBackPressed(){
	//重新设置返回值，代表返回了（在 super 结束本界面之前，结果才会送出）
		setResult(1);
		// super finishes the activity with result 1; clearLoginData then still opens
		// LoginActivity.
		super.onBackPressed();
		CommonUtil.log(this, "onBackPressed");
		clearLoginData();
	}
}
