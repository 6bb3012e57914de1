/*
 * Checked exception that logs its message at info level, tag MyInfo, on construction.
 */
package com.rentavel.exception;

import android.util.Log;

public class NoUri extends Exception{
	private static final long serialVersionUID = -375761822090961672L;

	public NoUri(String msg){
		super(msg);
		Log.i("MyInfo", msg);
	}
}
