/*
 * Shows a list of schools as checkable rows. getView inflates the layout chosen at construction,
 * single-choice by default, and ticks each row by asking isSelected. Subclasses override
 * isSelected to keep their own selection. setSelectedItem changes the selection and redraws the
 * rows.
 */
package com.rentavel.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.rentavel.model.School;

import java.util.ArrayList;

/**
 * 学校单选列表
 */
public class ListDialogSingleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<School> list;
	private int layoutId;
	/**
	 * -1 matches no position, so no row starts ticked.
	 */
	private int selected = -1;

	public ListDialogSingleAdapter(Context context, ArrayList<School> list) {
		this(context, list, android.R.layout.simple_list_item_single_choice);
	}

	/**
	 * Protected so a subclass can choose the row layout; that layout's root must be a
	 * CheckedTextView, since getView casts it.
	 */
	protected ListDialogSingleAdapter(Context context, ArrayList<School> list, int layoutId) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutId = layoutId;
	}

	/** 标记选中的行，-1 表示不选 */
	public void setSelectedItem(int position) {
		selected = position;
		notifyDataSetChanged();
	}

	/** 该行是否选中 */
	protected boolean isSelected(int position) {
		return position == selected;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public School getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view still carries the tick of its old row, so setChecked below must run for
		// every row, not only for new ones.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(list.get(position).getName());
		text.setChecked(isSelected(position));
		return convertView;
	}
}
