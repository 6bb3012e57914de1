/*
 * Keeps at most one progress dialog at a time, in a static field. Each show first hides the
 * previous dialog. If showing or dismissing fails, for instance because the owning screen is gone,
 * the error is swallowed and the field is cleared. The class also builds plain OK/Cancel dialogs.
 */
package com.rentavel.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 全局唯一的进度框，以及确认对话框
 */
@SuppressWarnings("deprecation")
public class ProgressUtil {
	private static ProgressDialog dialog;

	public static void show(Context context, int resId) {
		show(context, context.getString(resId), true);
	}

	public static void show(Context context, String msg) {
		show(context, msg, true);
	}

	public static void show(Context context, String msg, boolean cancelable) {
		// Without this, the earlier dialog would stay on screen with no reference left to dismiss
		// it.
		hide();
		try {
			dialog = new ProgressDialog(context);
			dialog.setMessage(msg);
			dialog.setCancelable(cancelable);
			dialog.show();
		} catch (RuntimeException e) {
			// 界面已关闭等情况下无法显示
			dialog = null;
		}
	}

	public static void hide() {
		if (dialog != null) {
			try {
				if (dialog.isShowing())
					dialog.dismiss();
			} catch (RuntimeException e) {
				// 所属界面已销毁
			}
			// Cleared even when dismiss threw, so the next hide does not retry a dead dialog.
			dialog = null;
		}
	}

	/**
	 * 确定/取消对话框，点确定时调用 onOk
	 */
	public static AlertDialog getAlertDialog(Context context, DialogInterface.OnClickListener onOk,
			String message, String okText, String cancelText) {
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(okText, onOk)
				.setNegativeButton(cancelText, null).create();
	}
}
