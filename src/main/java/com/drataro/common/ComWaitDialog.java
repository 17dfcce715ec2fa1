/*
 * Shows a progress dialog through a static call, keeps it in a shared static field and closes it
 * when the public handler receives any message; the background thread it starts only sleeps 100
 * ms.
 */
package com.drataro.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class ComWaitDialog {
	/**
	 * Holds only the most recently shown dialog, so each call overwrites the one before it.
	 */
	static ProgressDialog WaitDialog;
	public static void  ComWaitDialog(Context context, CharSequence title, 
			CharSequence message, boolean indeterminate) {
		LogManager.d("ComWaitDialog","启动等待对话框");
		WaitDialog=ProgressDialog.show(context, title, message, indeterminate);
		new Thread(new Runnable() {// 启动一条耗时操作线程
            @Override
            public void run() {
            	LogManager.d("ComWaitDialog","耗时的方法");
		        spandTimeMethod();// 模拟耗时的方法
            }
		}).start();	
	}		         
	// 模拟获取数据的方法
	private static void spandTimeMethod() {
		try {
			LogManager.d("ComWaitDialog","Thread.sleep");
			Thread.sleep(100);// 线程休眠100毫秒
		} catch (InterruptedException e) {
		    e.printStackTrace();
		}
	}			
	// 线程传递的消息循环模块
	public static Handler handler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		    	LogManager.d("关闭ProgressDialog",msg.toString());
		        // Any message closes the dialog, whatever its contents, and ComWaitDialog must
		        // have run first to set WaitDialog.
		        WaitDialog.dismiss();// 关闭对话框
		    }
	};	 	
}
