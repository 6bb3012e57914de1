/*
 * A dialog activity that lists the School items passed as "schoolList" and hands the choice back
 * to its caller. In single mode, the default, the tapped index and School are tracked and returned
 * with OK under "index" and "data". In multiple mode the adapter keeps the picks, and OK returns
 * its selected indexes under "index". Cancel, or OK with nothing picked in single mode, returns
 * RESULT_CANCELED.
 */
package com.rentavel.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.rentavel.R;
import com.rentavel.model.School;

import java.util.ArrayList;

public class ListDialog extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTIPLE = 1;
    private int layoutId;
    private Button btn_ok;
    private Button btn_cancel;
    private TextView tv_title;
    private ListView lv_list;
    /**
     * -1 means nothing picked; OK then cancels instead of returning a result.
     */
    private int sel_index = -1;
    private School sel_data;
    private boolean[] sels;
    private ArrayList<School> list;
    private String title;
    private int type;
    private ListDialogSingleAdapter adapter_single;
    private ListDialogMultipleAdapter adapter_multiple;
    private static int default_width = 260;
    private static int default_height = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = getIntent().getStringExtra("title");
        list = (ArrayList<School>) getIntent().getSerializableExtra("schoolList");
        layoutId = getIntent().getIntExtra("layoutId", R.layout.dialog_list);
        type = getIntent().getIntExtra("choice_model", TYPE_SINGLE);
        setContentView(layoutId);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        float density = getResources().getDisplayMetrics().density;
        params.width = (int) (default_width * density);
        // Width and height are dp scaled by density; at 3.0 the window is 780 × 900 px.
        params.height = (int) (default_height * density);
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
        tv_title = (TextView) findViewById(R.id.title);
        if (!(CommonUtil.isBlank(title))) tv_title.setText(title);
        lv_list = (ListView) findViewById(R.id.list);
        lv_list.setOnItemClickListener(this);
        if (type == TYPE_SINGLE) {
            // The caller may preselect a row through "index"; the default -1 selects none.
            sel_index = getIntent().getIntExtra("index", -1);
            adapter_single = new ListDialogSingleAdapter(this, list);
            lv_list.setAdapter(adapter_single);
            adapter_single.setSelectedItem(sel_index);
            lv_list.setSelection(sel_index);
            // sel_data is filled only for a real index, matching the -1 check in onClick.
            if (sel_index > -1) sel_data = (School) adapter_single.getItem(sel_index);
        } else {
            adapter_multiple = new ListDialogMultipleAdapter(this, list);
            lv_list.setAdapter(adapter_multiple);
        }

        btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setOnClickListener(this);
        btn_cancel = (Button) findViewById(R.id.cancel);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_ok) {
            Intent data = new Intent();
            if (type == TYPE_SINGLE) {
            	// With no row picked, OK behaves like Cancel.
            	if(sel_index == -1){
            		setResult(RESULT_CANCELED);
            		finish();
            		return ;
            	}else{
            		data.putExtra("index", sel_index);
                    data.putExtra("data", sel_data);
            	}
            } else
                data.putExtra("index", adapter_multiple.getSelIndexs());

            setResult(RESULT_OK, data);
            finish();
        } else if (v == btn_cancel) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == TYPE_SINGLE) {
            // Each tap replaces the previous single pick, both the index and the School.
            sel_index = position;
            sel_data = (School) adapter_single.getItem(position);
            adapter_single.setSelectedItem(sel_index);
        } else
            adapter_multiple.setSelectedItem(position);
    }
}
