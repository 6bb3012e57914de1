/*
 * A TextView that lets the user copy its text: a long press greys the text and opens a small popup
 * over the view holding a copy button. Tapping the button puts the trimmed text on the clipboard,
 * shows a toast and dismisses the popup, and the dismiss listener turns the text black again. The
 * popup's content view and clipboard handle are created once in the constructor and reused by
 * every popup the long press builds.
 */
package com.rentavel.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.rentavel.R;

public class CopyText extends TextView implements View.OnClickListener {
    private static final String TAG = "CopyText";
    /**
     * Raw screen coordinates of the latest touch, x at index 0 and y at index 1, rewritten on
     * every touch event.
     */
    private int[] xy = new int[2];
    private Button copy_btn;
    private View contentView;
    private Context mContext;
    private PopupWindow popupWindow;
    private ClipboardManager cmb;

    /**
     * initView runs before the long-click listener is set because makePopupWindow reuses the
     * contentView it inflates.
     */
    public CopyText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                setTextColor(Color.GRAY);
                popupWindow = makePopupWindow(mContext);
                // Returning false leaves the long press unconsumed, so the TextView's own
                // long-press handling still runs after the popup opens.
                return false;
            }
        });
    }

    /*
     * 初始化视图
     */
    private void initView() {
        // Inflated once with no parent and handed to every popup that is built, so the button's
        // click listener only needs setting here.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.copy_popwindows, null);
        copy_btn = (Button) contentView.findViewById(R.id.copy_btn);
        copy_btn.setOnClickListener(this);
        cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    }


    /*
     * 获取点击控件中的坐标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Coordinates are stored before delegating, so the superclass still detects clicks and
        // long presses as usual.
        xy[0] = (int) event.getRawX();
        xy[1] = (int) event.getRawY();
        return super.onTouchEvent(event);
    }


    /*
     * 构建popwindows
     */
    private PopupWindow makePopupWindow(Context cx) {
        PopupWindow window = new PopupWindow(cx);
        window.setContentView(contentView);
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setFocusable(true);
        window.setTouchable(true);
        // A background drawable is set so the platform can dismiss the popup on outside touches
        // and the back key.
        window.setBackgroundDrawable(getDrawable());
        window.setOutsideTouchable(true);
        // Drop-down placement puts the popup below the view, and the negative offset lifts it by
        // the view's height, e.g. 48 px up for a 48 px view, so it covers the text instead.
        window.showAsDropDown(this, 0, -getHeight());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTextColor(Color.BLACK);
            }
        });

        return window;
    }

    /*
     * 透明背景
     */
    private Drawable getDrawable() {
        // An oval filled with the transparent colour, so the popup paints no visible background of
        // its own.
        ShapeDrawable bgdrawable = new ShapeDrawable(new OvalShape());
        bgdrawable.getPaint().setColor(getResources().getColor(android.R.color.transparent));
        return bgdrawable;
    }

    @Override
    public void onClick(View v) {
        // The listener is attached only to copy_btn, which sits inside a popup, so popupWindow has
        // been assigned by a long press before this runs.
        switch (v.getId()) {
            case R.id.copy_btn:
                Toast.makeText(mContext, "复制成功", Toast.LENGTH_LONG).show();
                //设置剪切板
                cmb.setText(getText().toString().trim());
                break;
        }
        popupWindow.dismiss();
    }
}
