/*
 * Pairs a display name with a Drawable icon for one grid cell.
 */
package com.rentavel.model;

import android.graphics.drawable.Drawable;

/**
 *网格对象类，用来存储网格的名字和图片
 *
 */
public class GridObj {
	public String name;
	public Drawable icon;
}
