/*
 * Feeds a spinner from a list of strings: the count and items come from the list, the item id is
 * the position, and each row is inflated from the given layout only when no old view is offered
 * for reuse, then has its spinner_item_text view set to that entry.
 */
package com.drataro.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drataro.zytk.R;

import java.util.ArrayList;

//钱包下拉框适配器：第i行以给定的布局显示第i个钱包
public class PurseTransferSpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private int mItemLayout;
	private ArrayList<String> mItems;

	public PurseTransferSpinnerAdapter(Context context, int itemLayout, ArrayList<String> items) {
		this.mInflater = LayoutInflater.from(context);
		this.mItemLayout = itemLayout;
		// The list is held, not copied, so later changes to it show in the spinner once the
		// adapter is told its data changed.
		this.mItems = items;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(mItemLayout, parent, false);
		}
		((TextView) convertView.findViewById(R.id.spinner_item_text)).setText(mItems.get(position));
		return convertView;
	}
}
