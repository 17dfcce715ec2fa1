/*
 * Binds each map in the list to a row showing the value under mKey, reusing row views through a
 * ViewHolder kept in the view's tag; the delete button's click sends an "update_Action" broadcast,
 * so removing the entry is left to whoever receives it.
 */
package com.drataro.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drataro.zytk.R;

import java.util.ArrayList;
import java.util.HashMap;

//每个条目带一个删除按钮，点击后广播该条目的位置
public class PopupWindowContextAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HashMap<String,String>> mList;
	private LayoutInflater mInflater;
    /**
     * Holds only the holder of the row bound most recently; each getView call reassigns it.
     */
    private ViewHolder holder;
    private String mKey;
    
	public PopupWindowContextAdapter(Context mContext,ArrayList<HashMap<String,String>> list,String key) {
		this.mContext = mContext;
		this.mKey = key;
		// Kept by reference, so getCount and getView see later changes to the caller's list.
		this.mList =  list;
		mInflater = LayoutInflater.from(mContext);
	}

	public int getCount() {
		return mList.size();
	}

	/**
	 * Rows carry no item object or id: getItem gives null and getItemId gives 0 for every
	 * position.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(final int position, View convertview, ViewGroup parent) {
		if (convertview == null) {
			// 根据自定义的Item布局加载布局
			convertview = mInflater.inflate(R.layout.popup_window_context_view, null);
			holder = new ViewHolder();
			holder.userId = (TextView)convertview.findViewById(R.id.user_id);
			holder.deleteBt = (ImageButton)convertview.findViewById(R.id.delet_id);
			convertview.setTag(holder);
			holder.deleteBt.setImageResource(R.drawable.delet_btn);
			holder.deleteBt.setBackgroundColor(Color.rgb(231, 231, 231));
			holder.deleteBt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position from the button's tag at click time, because this
					// listener is created once per inflated view and stays with it when the view
					// is reused for another row.
					Intent intent = new Intent("update_Action");
					Bundle mbundle = new Bundle();
					mbundle.putInt("position", Integer.parseInt(v.getTag().toString()));
					intent.putExtras(mbundle);
					mContext.sendBroadcast(intent);  
				}
			});	
		} else {
			holder = (ViewHolder) convertview.getTag();
		}
		// 复用的条目也要按当前位置重新设置内容
		holder.userId.setText(mList.get(position).get(mKey));
		holder.deleteBt.setTag(position);
		
		return convertview;
	}	
	
	public final class ViewHolder{
		public TextView userId;
		public ImageButton deleteBt;
	}	
}
