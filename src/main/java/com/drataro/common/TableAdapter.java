/*
 * Backs a menu list from two parallel arrays: the count and items come from the item labels, and
 * each row is inflated from tableitem only when no old view is offered for reuse, then gets the
 * icon and the label at its position.
 */
package com.drataro.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.zytk.R;

//菜单列表适配器：第i行显示icons[i]和items[i]
public class TableAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] mItems;
	private int[] mIcons;

	/**
	 * Since the row count is items.length, icons needs at least as many entries, and each entry at
	 * the same index as its label.
	 */
	public TableAdapter(Context context, String[] items, int[] icons) {
		this.mInflater = LayoutInflater.from(context);
		this.mItems = items;
		this.mIcons = icons;
	}

	public int getCount() {
		return mItems.length;
	}

	public Object getItem(int position) {
		return mItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.tableitem, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.table_iv_icon)).setImageResource(mIcons[position]);
		((TextView) convertView.findViewById(R.id.table_tv_text)).setText(mItems[position]);
		return convertView;
	}
}
