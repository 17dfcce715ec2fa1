/*
 * Shows an alert dialog with a title and a list, finding both views once when built; the caller
 * fills the list through getItemList and closes it with dissmissWindow.
 */
package com.drataro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.zytk.R;

public class SpinnerPopWindow{

	private AlertDialog dialog;
	private ListView itemList;
	private Window mWd;
	
	public SpinnerPopWindow(Context context,View v,String title){
		AlertDialog checkpwdDlg = new AlertDialog.Builder(context).create();
		checkpwdDlg.show();
		Window wd = checkpwdDlg.getWindow();
		wd.setContentView(R.layout.spinner_pop_window);
		mWd = wd;
		dialog = checkpwdDlg;
		
		// These lookups must come after setContentView, which runs after show(), or the views are
		// not yet in the window.
		TextView mTitle = (TextView)mWd.findViewById(R.id.pop_item_title);
		itemList = (ListView)mWd.findViewById(R.id.pop_item_list);
		mTitle.setText(title);
	}
	
	public void dissmissWindow(){
		dialog.dismiss();
	}
	
	public ListView getItemList(){
		return itemList;
	}
}
