/*
 * A multi-choice school list adapter. It reuses the single-choice adapter's rows and drawing, but
 * keeps a set of ticked positions, so each tap flips one row. It reports the ticked positions in
 * ascending order.
 */
package com.rentavel.utils;

import android.content.Context;

import com.rentavel.model.School;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * 学校多选列表
 */
public class ListDialogMultipleAdapter extends ListDialogSingleAdapter {
	private BitSet selected = new BitSet();

	public ListDialogMultipleAdapter(Context context, ArrayList<School> list) {
		super(context, list, android.R.layout.simple_list_item_multiple_choice);
	}

	/** 切换该行的选中状态 */
	@Override
	public void setSelectedItem(int position) {
		selected.flip(position);
		notifyDataSetChanged();
	}

	@Override
	protected boolean isSelected(int position) {
		return selected.get(position);
	}

	/** 选中行的下标 */
	public int[] getSelIndexs() {
		// Each set bit is one ticked row, so the array is exactly full; bits {1, 3} give [1, 3].
		int[] indexs = new int[selected.cardinality()];
		int j = 0;
		for (int i = selected.nextSetBit(0); i >= 0; i = selected.nextSetBit(i + 1))
			indexs[j++] = i;
		return indexs;
	}
}
