/*
 * Gallery subclass with only the constructor used for XML inflation, so it can be declared in
 * layouts; it adds no behavior.
 */
package com.rentavel.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 通知和作业详情中的图片画廊
 */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
