package com.drataro.zytk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置：第四个标签页的菜单。网格位置同时对应图标、名称和下面switch里的界面。
 */
public class Setting extends Activity
{
	private GridView showItem;
	private long exitTime = 0;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrated_query);
		int[] imageResId = new int[] { R.drawable.network_setting, R.drawable.selftransfer,
				R.drawable.querystatistics_128, R.drawable.managefundacc_128, R.drawable.info_64 };
		String[] item = new String[] { "网络设置", "转账业务", "查询统计", "资金帐户管理", "关于" };
		final Class<?>[] screens = new Class<?>[] { Seting_Up.class, Self_Transfer.class,
				Query_Statistics.class, Manage_Fundacc.class, About_Info.class };
		List<HashMap<String, Object>> itemlist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < imageResId.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", imageResId[i]);
			map.put("item", item[i]);
			itemlist.add(map);
		}
		showItem = (GridView) findViewById(R.id.integrated_query_table);
		showItem.setAdapter(new SimpleAdapter(this, itemlist, R.layout.menuitem, new String[] { "icon", "item" }, new int[] { R.id.icon, R.id.text }));
		showItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Setting.this, screens[position]));
			}
		});
	}

	/**
	 * 两次返回键间隔小于2000毫秒才退出程序，与其它标签页一致。
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
