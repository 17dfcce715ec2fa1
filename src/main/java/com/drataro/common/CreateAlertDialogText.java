/*
 * Shows an alert dialog with a caller-chosen layout and keeps its window, so the confirm, cancel,
 * title, message and icon views can be fetched by fixed ids and wired up, then closed with
 * dismissDialog.
 */
package com.drataro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.zytk.R;

public class CreateAlertDialogText {
    private Window mWd;
	private AlertDialog dialog; 
	
	public CreateAlertDialogText(Context context, int resource){
		AlertDialog checkpwdDlg = new AlertDialog.Builder(context).create();
		checkpwdDlg.show();
		Window wd = checkpwdDlg.getWindow();
		// Content is set after show(); the getters search this window, so each returns null when
		// resource lacks its id.
		wd.setContentView(resource);
		mWd = wd;
		dialog = checkpwdDlg;
	}
	
	public Button getConfirmButton(){
		Button confirm = (Button) mWd.findViewById(R.id.trade_password_confirm);
		return confirm;
	}
	
	public Button getCancleButton(){
		Button cancle = (Button) mWd.findViewById(R.id.trade_password_cancle);
		return cancle;
	}
	
	public TextView getTitle(){
		TextView title = (TextView) mWd.findViewById(R.id.trade_password_text);
		return title;
	}
	
	public TextView getMessage(){
		TextView message = (TextView) mWd.findViewById(R.id.trade_password_text1);
		return message;
	}
	
	public ImageView getIcon(){
		ImageView icon = (ImageView) mWd.findViewById(R.id.trade_password_icon);
		return icon;
	}
	
	public void dismissDialog(){
		dialog.dismiss();
	}
}
