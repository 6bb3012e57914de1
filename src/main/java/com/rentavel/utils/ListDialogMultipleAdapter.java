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
 * 学校多选列表
 */
public class ListDialogMultipleAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<School> list;
	private boolean[] selected;

	public ListDialogMultipleAdapter(Context context, ArrayList<School> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list == null ? new ArrayList<School>() : list;
		this.selected = new boolean[this.list.size()];
	}

	/** 切换该行的选中状态 */
	public void setSelectedItem(int position) {
		if (position >= 0 && position < selected.length) {
			selected[position] = !selected[position];
			notifyDataSetChanged();
		}
	}

	/** 选中行的下标 */
	public int[] getSelIndexs() {
		int count = 0;
		for (boolean b : selected) {
			if (b)
				count++;
		}
		int[] indexs = new int[count];
		int j = 0;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i])
				indexs[j++] = i;
		}
		return indexs;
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
			convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}
		CheckedTextView text = (CheckedTextView) convertView;
		text.setText(list.get(position).getName());
		text.setChecked(selected[position]);
		return convertView;
	}
}
