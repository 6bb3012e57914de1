package com.rentavel.utils;

import java.util.BitSet;

/**
 * 学校多选列表的选中状态
 */
public class ListDialogMultipleAdapter {
	private BitSet selected = new BitSet();

	/** 切换该行的选中状态 */
	public void setSelectedItem(int position) {
		selected.flip(position);
	}

	/** 选中行的下标 */
	public int[] getSelIndexs() {
		int[] indexs = new int[selected.cardinality()];
		int j = 0;
		for (int i = selected.nextSetBit(0); i >= 0; i = selected.nextSetBit(i + 1))
			indexs[j++] = i;
		return indexs;
	}
}
