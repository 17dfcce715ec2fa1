/*
 * Shows an alert dialog, replaces its window content with a given layout and fills the list view
 * with id lvId from a list of maps.
 */
package com.drataro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class CreateAlertDialog{
	public CreateAlertDialog(Context context,List<HashMap<String,String>> mList, 
			int resource, int lvId,int itemResource, String from[], int to[]){
		AlertDialog checkpwdDlg = new AlertDialog.Builder(context).create();
		checkpwdDlg.show();
		Window wd = checkpwdDlg.getWindow();
		wd.setContentView(resource);
		ListView listView = (ListView)wd.findViewById(lvId);
		// Each key in from fills the view at the same index in to, once per map in mList.
		SimpleAdapter adapter = new SimpleAdapter(context, mList, itemResource, from, to);
		listView.setAdapter(adapter);
	}
}
