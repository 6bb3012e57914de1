/*
 * A centred dialog activity that shows optional text from its launching intent in an editor field
 * and closes when OK is tapped. The layout can be replaced through the "layoutId" extra. The
 * window width is a fixed dp value scaled by screen density.
 */
package com.rentavel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.rentavel.R;

public class AlarmDialog extends Activity implements View.OnClickListener {
    private EditText et;
    private Button btn_ok;
    private String content;
    private int studentId;
    private int homeworkId;
    /**
     * Width in dp, not pixels; onCreate multiplies it by the display density, so on a density of
     * 2.0 the window is 480 px wide.
     */
    private static int default_width = 240;//默认宽度
    private int layoutId;//布局id
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutId = getIntent().getIntExtra("layoutId", R.layout.dialog_alarm);
        content = getIntent().getStringExtra("content");
        studentId = getIntent().getIntExtra("studentId",0);
        homeworkId =  getIntent().getIntExtra("homeworkId",0);
        
        setContentView(layoutId);
        et = (EditText) findViewById(R.id.editor);
        // Text is placed only when content is non-blank, so a missing or empty extra leaves the
        // editor as the layout defines it.
        if (!(CommonUtil.isBlank(content))) et.setText(content);
        btn_ok = (Button) findViewById(R.id.ok);
        btn_ok.setOnClickListener(this);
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
        // Only the OK button gets this listener; finish() closes the dialog without setting any
        // result.
        if (v == btn_ok) {
        	finish();
        } 
    }

}
