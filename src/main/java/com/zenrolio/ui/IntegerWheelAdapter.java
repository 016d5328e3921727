package com.zenrolio.ui;

import com.zenrolio.widget.WheelAdapter;

import java.util.ArrayList;

public class IntegerWheelAdapter implements WheelAdapter {

	// 缺省最大长度
	public static final int DEFAULT_LENGTH = -1;

	// the list of items
	private ArrayList<Integer> items;
	
	// 最大长度
	private int length;
	// 偏移量
	private int offset = 0;

	/**
	 * Constructor
	 * @param items
	 *            the source list
	 * @param length
	 *            maximum length
	 */
	public IntegerWheelAdapter(ArrayList<Integer> items, int length) {
		this.items = items;
		this.length = length;
		this.offset = 0;
	}

	/**
	 * Constructor
	 * @param items
	 *            the source list
	 */
	public IntegerWheelAdapter(ArrayList<Integer> items) {
		this(items, DEFAULT_LENGTH);
	}

	public String getItem(int index) {
		if (index >= 0 && index < items.size()) {
			// Items are read in reverse and shifted by offset; with items [1,2,3] and offset 10,
			// index 0 gives "13" and index 2 gives "11".
			return Integer.valueOf(items.get(items.size() - index -1) + offset).toString();
		}
		// Out-of-range indexes give null, not an exception.
		return null;
	}

	public int getItemsCount() {
		return items.size();
	}

	@Override
    public int getMaximumLength() {
		// DEFAULT_LENGTH is -1 and is returned unchanged when no length was given.
		return length;
	}

	public ArrayList<Integer> getItems() {
		return items;
	}
	
	//设置偏移量
	public void setOffset(int offset){
		this.offset = offset;
	}

}
