/*
 * Shows a monthly fee summary for one linked account and one of the current or two previous
 * months, as a numbered list of fee name, monthly sum and concession sum. Choosing an account or
 * month from a popup list starts a background thread that calls Process.QuerySummarize under a
 * lock on QuerySummarizeInfo.class, then posts the outcome, tagged with the thread's id, to a
 * main-thread handler. The handler rebuilds the rows from the static QuerySummarizeInfo arrays on
 * success, or clears them and shows WorkInfo.StrMsg on failure. The selected indexes AccNumAdd and
 * MonthAdd are fields shared between the UI listeners and the worker thread.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drataro.common.SpinnerPopWindow;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.QuerySummarizeInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Query_Summarize extends Activity
{
	private ImageButton IB_Back;
	private Button Sp_AccName;
	private Button Sp_Month;
	
	private ListView LV_Record;
	
	private SpinnerPopWindow popWindow;
	private SpinnerPopWindow monthPopWindow;
	
	private ArrayList<String> AccName_List = new ArrayList<String>();
	private ArrayList<String> AccNum_List = new ArrayList<String>();
	private ArrayList<String> Month_List = new ArrayList<String>();
	
	SimpleAdapter mSimpleAdapter_Summarize;
	
	/**
	 * Backing list of mSimpleAdapter_Summarize; it is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing the same list after notifyDataSetChanged.
	 */
	final ArrayList<HashMap<String, Object>> listItem_Record =new ArrayList<HashMap<String, Object>>();

	/**
	 * Index into AccName_List and AccNum_List of the account to query; AccNumAddTemp holds the
	 * index of the last account queried.
	 */
	private int AccNumAdd = 0;
	private int AccNumAddTemp = 0;
	/**
	 * Static, so every instance shares it and each onCreate overwrites it; index 0 is the current
	 * month and indexes 1 and 2 are the months before, without leading zeros.
	 */
	private static String Operatemonth_strs[] = new String[3];
	/**
	 * Index into Month_List and Operatemonth_strs; MonthAddTemp is the last month queried, or -1
	 * after a cancelled query so any month pick queries again.
	 */
	private int MonthAdd = 0;
	private int MonthAddTemp = 0;
	private int InitState = 0;
	
	private long showSummarizeInfoThreadId=0;
	ProgressDialog WaitDialog;
	
	/**
	 * Built during field initialisation on the main thread, so messages are handled on the UI
	 * thread, where the list and adapter can be changed.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);	
			// Only the newest query's thread id passes; pressing a key sets the id to 0, and no
			// thread has id 0. An ignored result leaves a newer query's wait dialog showing.
			if((Long)msg.obj==showSummarizeInfoThreadId)
			{
				WaitDialog.dismiss();
				switch (msg.what) 
				{
				case 0:
					listItem_Record.clear();
					mSimpleAdapter_Summarize.notifyDataSetChanged();
					Toast.makeText(Query_Summarize.this, WorkInfo.StrMsg,Toast.LENGTH_LONG).show();
				break;
				case 1:
					SetListView(listItem_Record);	
				break;	
				}
			}
		}
	};
	
		
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.querysummarize);
		Calendar Monthcal = Calendar.getInstance();
		Monthcal.add(Calendar.MONTH, 0);
		// Example: in January the three steps give "01", "12", "11", which become "1", "12", "11",
		// and Month_List holds "1月", "12月", "11月".
		Operatemonth_strs[0] = new SimpleDateFormat("MM").format(Monthcal.getTime());
		//将字符串类型的月改为int型再改为String，去掉首个字符0
		int iMonthTemp = Integer.parseInt(Operatemonth_strs[0]);
		Operatemonth_strs[0] = Integer.toString(iMonthTemp);
		Month_List.add(Operatemonth_strs[0] + "月");
		
		Monthcal.add(Calendar.MONTH, -1);
		Operatemonth_strs[1] = new SimpleDateFormat("MM").format(Monthcal.getTime());
		iMonthTemp = Integer.parseInt(Operatemonth_strs[1]);
		Operatemonth_strs[1] = Integer.toString(iMonthTemp);
		Month_List.add(Operatemonth_strs[1] + "月");
		
		Monthcal.add(Calendar.MONTH, -1);
		Operatemonth_strs[2] = new SimpleDateFormat("MM").format(Monthcal.getTime());
		iMonthTemp = Integer.parseInt(Operatemonth_strs[2]);
		Operatemonth_strs[2] = Integer.toString(iMonthTemp);
		Month_List.add(Operatemonth_strs[2] + "月");
		
		IB_Back = (ImageButton)findViewById(R.id.QuerySummarize_IB_Back);
		
		Sp_AccName = (Button)findViewById(R.id.QuerySummarize_Sp_AccName);
		
		Sp_Month = (Button)findViewById(R.id.QuerySummarize_Sp_Month);
		
		LV_Record = (ListView)findViewById(R.id.QuerySummarize_LV_Record);
		
		// Builds two parallel lists so a popup position picks both the label shown and the account
		// number sent to the query; an AccClass of "1" gets a suffix on its label.
		for(int i=0; i<MutiAccQueryInfo.AccNumCount; i++)
		{
			if(MutiAccQueryInfo.AccClass[i].equals("1"))
				AccName_List.add(MutiAccQueryInfo.AccName[i]+ "资金帐户");
			else
				AccName_List.add(MutiAccQueryInfo.AccName[i]);
			
			AccNum_List.add(MutiAccQueryInfo.AccNum[i]);
		}
		
		mSimpleAdapter_Summarize=new SimpleAdapter(Query_Summarize.this,listItem_Record,R.layout.querysummarizeitem, 
				new String[]{"qditem_id","qsitem_FeeName","qsitem_MonSum","qsitem_ConcessionsMonSum"}, 
				new int[]{R.id.qditem_id,R.id.qsitem_FeeName,R.id.qsitem_MonSum,R.id.qsitem_ConcessionsMonSum});	
		
		LV_Record.setAdapter(mSimpleAdapter_Summarize);
		
		// With no linked account there is nothing to query, so the screen closes.
		if(AccName_List.isEmpty())
		{
			Toast.makeText(Query_Summarize.this, "没有有效卡户", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Sp_AccName.setText(AccName_List.get(0));
		
		// First query uses account 0 and the current month, since both indexes start at 0.
		ShowSummarizeInfo();
		
		Sp_AccName.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				popWindow = new SpinnerPopWindow(Query_Summarize.this,Sp_AccName,"账户");
				ListView listView = popWindow.getItemList();
				SimpleAdapter adapter = new SimpleAdapter(Query_Summarize.this, getPopWindowListData(AccName_List),
						R.layout.spinner_pop_list_item, new String[] { "accNum" }, new int[] { R.id.item });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
					{
						Sp_AccName.setText(AccName_List.get(position));
						popWindow.dissmissWindow();
						AccNumAdd = position;
						// While InitState is 0 (at first and after a cancelled query), picking
						// even the account already shown runs a query once. After that, only a
						// changed account runs one.
						if(InitState == 0 || AccNumAddTemp != AccNumAdd)	
						{						
							InitState = 1;
							AccNumAddTemp = AccNumAdd;
							ShowSummarizeInfo();
						}	
					}
				});
			}
		});
		
		Sp_Month.setText(Month_List.get(0));
		Sp_Month.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				monthPopWindow = new SpinnerPopWindow(Query_Summarize.this,Sp_Month,"月份");
				ListView listView = monthPopWindow.getItemList();
				SimpleAdapter adapter = new SimpleAdapter(Query_Summarize.this, getPopWindowListData(Month_List),
						R.layout.spinner_pop_list_item, new String[] { "accNum" }, new int[] { R.id.item });
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> parent, final View view, int position, long id) 
					{
						MonthAdd = position;
						Sp_Month.setText(Month_List.get(position));
						monthPopWindow.dissmissWindow();
						// Picking the month already shown does not run a query, unless the
						// last query was cancelled.
						if(MonthAddTemp != MonthAdd)	
						{
							MonthAddTemp = MonthAdd;
							ShowSummarizeInfo();
						}						
					}
				});
			}
		});
		
		IB_Back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) 
			{
				Query_Summarize.this.finish();
			}
		});
	}
	
	/**
	 * Wraps each string in a one-entry map under "accNum", the key both popups bind to their item
	 * view; it serves the month list too.
	 */
	private List<HashMap<String, String>> getPopWindowListData(ArrayList<String> arrayList) {
		ArrayList<HashMap<String, String>> list =new ArrayList<HashMap<String, String>>();
		for (int i=0;i<arrayList.size();i++) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("accNum", arrayList.get(i));
			list.add(map);
		}
		return list;
	}
	
	/**
	 * Must run on the main thread after a successful query; it reads CurrentSumCount rows from the
	 * QuerySummarizeInfo arrays and numbers them from 1, so a count of 2 gives rows "1" and "2",
	 * and a count of 0 leaves the list empty.
	 */
	private void SetListView(ArrayList<HashMap<String, Object>> listItem)
	{
		listItem.clear();	
		int iLength = QuerySummarizeInfo.CurrentSumCount;
		for(int i=0; i<iLength; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("qditem_id", Integer.toString(i + 1));
			map.put("qsitem_FeeName", QuerySummarizeInfo.FeeName[i]);
			map.put("qsitem_MonSum", QuerySummarizeInfo.MonSum[i]);
			map.put("qsitem_ConcessionsMonSum", QuerySummarizeInfo.ConcessionsMonSum[i]);
			listItem.add(map);
		}
		
		mSimpleAdapter_Summarize.notifyDataSetChanged();
	}
	
	/**
	 * Each call shows a new wait dialog and starts a new thread; the field is then set to the new
	 * thread's id, so only that thread's result is shown.
	 */
	private void ShowSummarizeInfo()
	{
		WaitDialog=ProgressDialog.show(this,null,"正在获取数据中...", true);
		WaitDialog.setOnKeyListener(new OnKeyListener()
		{
			//按键时关闭等待框，并忽略本次查询结果
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
			{
				// The result of the running query is dropped, not stopped, so picking the same
				// account or month again queries it. Returning false lets the key go on to its
				// usual handling.
				showSummarizeInfoThreadId=0;
				InitState = 0;
				MonthAddTemp = -1;
				WaitDialog.dismiss();
				return false;
			}
		});
		
		Thread showSummarizeInfoThread=new Thread(new Runnable()
		{
			public void run()
			{
				Message msg = new Message();
				int iResult;
				
				// AccNumAdd and MonthAdd are read when the thread runs, not when it is created.
				// One query at a time, so an abandoned query still running fills QuerySummarizeInfo
				// before the next one does, never after it.
				synchronized (QuerySummarizeInfo.class)
				{
					iResult = Process.QuerySummarize(AccNum_List.get(AccNumAdd), Operatemonth_strs[MonthAdd]);
				}
				if(iResult == 1)
				{	
					msg.obj = Thread.currentThread().getId();
					msg.what = 1;
					handler.sendMessage(msg);
				}
				else
				{
					msg.obj = Thread.currentThread().getId();
					msg.what = 0;
					handler.sendMessage(msg);
				}	
			}
		});
		// A thread's id is known before start, and the handler runs on this same thread, so the id
		// is always stored before the result can be handled.
		showSummarizeInfoThreadId=showSummarizeInfoThread.getId();
		showSummarizeInfoThread.start();		
	}
}
