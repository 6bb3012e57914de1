/*
 * Checked exception that also logs its message at info level, tag MyInfo, when constructed.
 */
package com.rentavel.exception;

import android.util.Log;

public class NoFileInCustomDir extends Exception{
	private static final long serialVersionUID = 5233060708638745231L;

	public NoFileInCustomDir(String msg){
		super(msg);
		Log.i("MyInfo", msg);
	}
}
