/*
 * Builds, without starting it, an Intent asking EncodeActivity to encode id as text in a QR code;
 * the caller launches it from getIntent.
 */
package com.drataro.common;

import android.content.Context;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.drataro.qr.EncodeActivity;

public class CreateQrBitmap{
	private Intent intent;
	public CreateQrBitmap(Context context,String id){ 
		intent = new Intent(context, EncodeActivity.class);  
		intent.setAction("com.google.zxing.client.android.ENCODE");  
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);  
		intent.putExtra("ENCODE_TYPE", "TEXT_TYPE");  
		intent.putExtra("ENCODE_DATA", id);  
		intent.putExtra("ENCODE_FORMAT", BarcodeFormat.QR_CODE.toString()); 
	}
	public Intent getIntent(){
		return intent;
	}
}
