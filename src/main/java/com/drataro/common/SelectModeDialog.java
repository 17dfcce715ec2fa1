/*
 * Shows an alert dialog with the select_paymode_layout layout and exposes its pay and receive
 * buttons for the caller to wire, plus dismissDialog to close it.
 */
package com.drataro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import com.drataro.zytk.R;

public class SelectModeDialog {
	
	private Window mWd;
	private AlertDialog dialog; 
	/**
	 * Shows nothing and leaves the window and dialog null, so the getters and dismissDialog need
	 * the Context constructor.
	 */
	public SelectModeDialog(){
		
	}
	public SelectModeDialog(Context mContext){
		AlertDialog timePickerDialog = new AlertDialog.Builder(mContext).create();
		timePickerDialog.show();
		Window wd = timePickerDialog.getWindow();
		wd.setContentView(R.layout.select_paymode_layout);
		mWd = wd;
		dialog = timePickerDialog;
	}
	
	public Button getPayButton(){
		Button payButton =  (Button)mWd.findViewById(R.id.pay_mode);
		return payButton;
	}
	
	public Button getReceiveButton(){
		Button receiveButton = (Button)mWd.findViewById(R.id.receive_mode);
		return receiveButton;
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}
}
