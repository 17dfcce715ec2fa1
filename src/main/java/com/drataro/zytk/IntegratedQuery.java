/*
 * Shows a grid of five query entries, each an icon and a label, and opens the matching query
 * activity when one is tapped; pressing back twice within two seconds ends the process.
 */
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

public class IntegratedQuery extends Activity
{
	private GridView showItem;
	private SimpleAdapter showItemAdapter;
	private long exitTime = 0;	

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integrated_query);
		// Icons, labels and the click switch are paired by position, so reordering one array means
		// reordering the other and the switch cases.
		int[] imageResId = new int[] { R.drawable.querycardinfo,
				R.drawable.querydetail, R.drawable.querysummarize, R.drawable.eventrecord_icon, R.drawable.accountdoor };		
		String[] item = new String[] { "账户信息查询", "交易明细查询","月交易汇总查询","考勤记录查询","门禁权限查询" };
		List<HashMap<String, Object>> itemlist = getData(imageResId, item);		
		showItem = (GridView) findViewById(R.id.integrated_query_table);

		// The "icon" and "item" keys written by getData feed R.id.icon and R.id.text in each
		// menuitem view.
		showItemAdapter = new SimpleAdapter(this, itemlist, R.layout.menuitem, new String[] { "icon", "item" }, new int[] { R.id.icon, R.id.text });
		showItem.setAdapter(showItemAdapter);
		showItem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Intent intent0 = new Intent(IntegratedQuery.this,Query_CardInfo.class);
					startActivity(intent0);
					break;
				case 1:
					Intent intent1 = new Intent(IntegratedQuery.this,Query_Detail.class);
					startActivity(intent1);
					break;				
				case 2:
					Intent intent2 = new Intent(IntegratedQuery.this,Query_Summarize.class);
					startActivity(intent2);
					break;				
				case 3:
					Intent intent3 = new Intent(IntegratedQuery.this,QueryEventRecord.class);
					startActivity(intent3);
					break;				
				case 4:
					Intent intent4 = new Intent(IntegratedQuery.this,QueryAccountDoor.class);
					startActivity(intent4);
					break;
				default:
					break;
				}
			}
		});
	

	}// onCreate

	

	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
			boolean ret;
			 if (keyCode == KeyEvent.KEYCODE_BACK) { 
			      // exitTime starts at 0, so the first back press always shows the toast and
			      // records the time; a second press within 2000 ms finishes and calls
			      // System.exit(0), while a later one shows the toast again.
			      if((System.currentTimeMillis()-exitTime) > 2000){
			     Toast.makeText(this, "再按一次返回键退出程序",Toast.LENGTH_SHORT).show();										 
			     exitTime = System.currentTimeMillis();   
			     
			 } else {
				     finish();
				     System.exit(0);
			 }
			    // Back is always consumed here, so the default back handling never runs for this
			    // activity.
			    ret = true;
			 }else{
				 ret = super.onKeyDown(keyCode, event);
			 }
		    return ret;
		  }	
			

	private List<HashMap<String, Object>> getData(int[] imageResId, String[] item) {
		List<HashMap<String, Object>> itemlist = new ArrayList<HashMap<String, Object>>();

		// Loops over the icon count, so item must hold at least that many labels.
		for (int i = 0; i < imageResId.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("icon", imageResId[i]);
			map.put("item", item[i]);
			itemlist.add(map);
		}
		return itemlist;
	}

}
