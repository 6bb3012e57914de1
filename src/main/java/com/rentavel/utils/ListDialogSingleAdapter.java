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
	private int selected = -1;

	public ListDialogSingleAdapter(Context context, ArrayList<School> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/** 标记选中的行，-1 表示不选 */
	public void setSelectedItem(int position) {
		selected = position;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(list.get(position).getName());
		text.setChecked(position == selected);
		return convertView;
	}
}
