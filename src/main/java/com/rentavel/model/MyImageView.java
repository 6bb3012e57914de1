/*
 * ImageView subclass offering only the XML inflation constructor; display behavior is unchanged.
 */
package com.rentavel.model;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片选择和缩略图列表中的图片格
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
