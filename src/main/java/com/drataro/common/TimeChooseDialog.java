/*
 * Shows an alert dialog with the time_picker layout and returns its date picker and confirm button
 * for the caller to read and wire; dismissDialog closes it.
 */
package com.drataro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.drataro.zytk.R;

public class TimeChooseDialog {
	private Window mWd;
	private AlertDialog dialog; 
	public TimeChooseDialog(Context mContext){
		AlertDialog timePickerDialog = new AlertDialog.Builder(mContext).create();
		LayoutInflater inflater  = LayoutInflater.from(mContext);
		timePickerDialog.setView(inflater.inflate(R.layout.time_picker, null));
		timePickerDialog.show();
		Window wd = timePickerDialog.getWindow();
		// The getters search this window, which holds the layout set here after show().
		wd.setContentView(R.layout.time_picker);
		mWd = wd;
		dialog = timePickerDialog;
	}
	
	public DatePicker getDatePicker(){
		DatePicker datepicker = (DatePicker)mWd.findViewById(R.id.date_picker);
		return datepicker;
	}
	
	public Button getButton(){
		Button confirmButton = (Button)mWd.findViewById(R.id.date_picker_confirm);
		return confirmButton;
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}
}
