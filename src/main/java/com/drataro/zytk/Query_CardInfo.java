/*
 * Shows the card details and electronic wallet balances of one linked account at a time, chosen
 * from the accounts listed in MutiAccQueryInfo. onCreate builds matching name and number lists,
 * binds two list views to row lists, and queries the first account; picking another popup entry
 * calls ShowCardInfo with that position. ShowCardInfo runs Process.QueryCardInfo on a worker
 * thread and posts the outcome to handler, tagged with the worker's thread id. handler accepts
 * only the reply whose tag equals threadId, then rebuilds both row lists from the static fields of
 * QueryCardInfo and refreshes the adapters.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.drataro.common.SpinnerPopWindow;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.QueryCardInfo;
import com.drataro.global.WorkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Query_CardInfo extends Activity
{
	private ImageButton IB_Back;
	private ListView LV_AccInfo;
	private ListView LV_BurseInfo;
	private Button Sp_AccName;
	private SpinnerPopWindow popWindow;
	ProgressDialog WaitDialog;
	public int AccNumAdd = 0;
	
	/**
	 * Parallel lists: entry i of the name list and entry i of the number list describe the same
	 * account, so a popup position picks the number to query.
	 */
	private ArrayList<String> AccName_List = new ArrayList<String>();
	private ArrayList<String> AccNum_List = new ArrayList<String>();
	
	/**
	 * Filled on each successful reply as ten label/value pairs in order, each label at an even
	 * index and its value at the next odd index.
	 */
	public static String AccDetailInfo_strs[] = null;
	/**
	 * Row lists owned by the adapters below; the handler clears and refills them in place, so the
	 * adapters keep the same list objects and only need notifyDataSetChanged.
	 */
	final ArrayList<HashMap<String, Object>> listItem_AccInfo = new ArrayList<HashMap<String, Object>>();
	final ArrayList<HashMap<String, Object>> listItem_BurseInfo = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mSimpleAdapter_AccInfo;
	private SimpleAdapter mSimpleAdapter_BurseInfo;
	
	private RelativeLayout purseInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.querycardinfo);
		
		LV_AccInfo = (ListView)findViewById(R.id.QueryCardInfo_LV_AccInfo);
		LV_BurseInfo = (ListView)findViewById(R.id.QueryCardInfo_LV_BurseInfo);
		purseInfo = (RelativeLayout)findViewById(R.id.query_cardinfo_purseinfo);
		
		for(int i=0; i<MutiAccQueryInfo.AccNumCount; i++)
		{
			if(MutiAccQueryInfo.AccClass[i].equals("1"))
			{
				AccName_List.add(MutiAccQueryInfo.AccName[i] + "资金帐户");		//帐户类别为1时是资金帐户
			}
			else
			{
				AccName_List.add(MutiAccQueryInfo.AccName[i]);
			}
			AccNum_List.add(MutiAccQueryInfo.AccNum[i]);
		}
	
		// Each account row shows two label/value pairs side by side, bound through the four keys
		// below.
		mSimpleAdapter_AccInfo = new SimpleAdapter(this, 
				listItem_AccInfo,
				R.layout.querycardinfoitem,
				new String[]{"lv_tv_querycardinfo1", "card_info1","lv_tv_querycardinfo2", "card_info2"},
				new int[]{R.id.lv_tv_querycardinfo1, R.id.card_info1, R.id.lv_tv_querycardinfo2, R.id.card_info2});
		LV_AccInfo.setAdapter(mSimpleAdapter_AccInfo);
		
		mSimpleAdapter_BurseInfo = new SimpleAdapter(this, listItem_BurseInfo, 
				R.layout.querycardburseinfoitem,
				new String[]{"CardBurseItem_EWalletNum", "CardBurseItem_MonDBCurr"},
				new int[]{R.id.CardBurseItem_EWalletNum, R.id.CardBurseItem_MonDBCurr});
		LV_BurseInfo.setAdapter(mSimpleAdapter_BurseInfo);
		
		Sp_AccName = (Button)findViewById(R.id.QueryCardInfo_Sp_AccName);
		// The first account is queried right away; with no linked account there is nothing to
		// query, so the screen closes.
		if(AccName_List.isEmpty())
		{
			Toast.makeText(Query_CardInfo.this, "没有有效卡户", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		Sp_AccName.setText(AccName_List.get(0));
		ShowCardInfo(0);
		Sp_AccName.setOnClickListener(new  View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// A new popup is built on each click, so the field always holds the window whose
				// item listener dismisses it.
				popWindow = new SpinnerPopWindow(Query_CardInfo.this, Sp_AccName, "账户");
				ListView popupView = popWindow.getItemList();
				SimpleAdapter adapter = new SimpleAdapter(Query_CardInfo.this, getPopWindowListData(), R.layout.spinner_pop_list_item,
						new String[]{"accNum"}, new int[]{R.id.item});
				popupView.setAdapter(adapter);
				popupView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) 
					{
						// arg2 is the popup row position, which indexes both lists because
						// getPopWindowListData adds rows in list order.
						ShowCardInfo(arg2);
						Sp_AccName.setText(AccName_List.get(arg2));
						popWindow.dissmissWindow();
					}
				});	
			}
		});
	
		IB_Back = (ImageButton)findViewById(R.id.QueryCardInfo_IB_Back);
		IB_Back.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				finish();
			}
		});
	}

	/**
	 * Builds one popup row per account with the display name stored under key accNum; onCreate
	 * returns before the click listener is set when there are no accounts, so the popup never
	 * opens empty.
	 */
	private List<HashMap<String, String>> getPopWindowListData()
	{
		ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		for(int i=0; i<AccNum_List.size(); i++)
		{
			map = new HashMap<String, String>();
			map.put("accNum", AccName_List.get(i));
			listData.add(map);
		}
		return listData;
	}
	
	private void ShowCardInfo(final int position)
	{
		// Each call replaces the dialog held in the field; the handler dismisses whichever dialog
		// the field holds when the matching reply arrives.
		WaitDialog = ProgressDialog.show(this, null, "正在获取数据中...", true);
		WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()		//设置progressdialog按键监听事件，按键时放弃本次查询结果
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) 
			{
				// Java thread ids are positive, so setting 0 makes the handler ignore the running
				// query's reply when it comes; returning false leaves the key to the dialog's
				// normal handling.
				threadId = 0;
				WaitDialog.dismiss();
				return false;
			}
		});
		
		Thread showCardInfoThread = new Thread(new Runnable()
		{
			@Override
			public void run() 
			{
				int iResult;
				// One query at a time, so a cancelled query still running fills QueryCardInfo
				// before the next one does, never after it.
				synchronized (QueryCardInfo.class)
				{
					iResult = com.drataro.process.Process.QueryCardInfo(AccNum_List.get(position));
				}
				// The message targets handler, so handleMessage runs on the thread that created
				// handler rather than on this worker.
				Message msg = Message.obtain(handler);
				Bundle data = new Bundle();
				data.putLong("threadId", Thread.currentThread().getId());
				msg.setData(data);
				if(iResult == 1)
				{
					msg.what = 1;
				}
				else
				{
					msg.what = 0;
				}
				msg.sendToTarget();
			}
		});
		// Set before start and on the calling thread, so once a newer query begins, a reply from
		// an older one no longer matches.
		threadId = showCardInfoThread.getId();
		showCardInfoThread.start();
	}
	
	/**
	 * Id of the worker whose reply should be shown; 0 means no reply is wanted.
	 */
	private long threadId = 0;
	/*处理消息
	 * 
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// A dropped reply leaves the wait dialog of a newer query showing.
			if (msg.getData().getLong("threadId") != threadId)
			{
				return;
			}
			WaitDialog.dismiss();
			
			switch(msg.what)
			{
				case 0:
					// On failure the shared WorkInfo.StrMsg is shown as the error text and the
					// lists keep their previous rows.
					Toast.makeText(Query_CardInfo.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
					break;
				case 1:
					listItem_AccInfo.clear();
					AccDetailInfo_strs = new String[20];
					int index = 0;
					AccDetailInfo_strs[index++] = "帐　　号:";
					AccDetailInfo_strs[index++] = QueryCardInfo.AccNum;
					AccDetailInfo_strs[index++] = "姓　　名:";
					AccDetailInfo_strs[index++] = QueryCardInfo.AccName;
					AccDetailInfo_strs[index++] = "卡片状态:";
					// Status codes -1 through 4 each map to a text; account type 0 reads as the
					// main card and any other value as a secondary card, and class 1 reads as a
					// fund account.
					if(QueryCardInfo.AccStatus.equals("-1"))
					{
						AccDetailInfo_strs[index++] = "预开户";
					}
					else if(QueryCardInfo.AccStatus.equals("0"))
					{
						AccDetailInfo_strs[index++] = "已撤户";
					}
					else if(QueryCardInfo.AccStatus.equals("1"))
					{
						AccDetailInfo_strs[index++] = "有效卡";
					}
					else if(QueryCardInfo.AccStatus.equals("2"))
					{
						AccDetailInfo_strs[index++] = "挂失卡";
					}
					else if(QueryCardInfo.AccStatus.equals("3"))
					{
						AccDetailInfo_strs[index++] = "冻结卡";
					}
					else if(QueryCardInfo.AccStatus.equals("4"))
					{
						AccDetailInfo_strs[index++] = "预撤户";
					}
					AccDetailInfo_strs[index++] = "帐户类型:";
					if(QueryCardInfo.AccType.equals("0"))
					{
						AccDetailInfo_strs[index++] = "主卡";
					}
					else
					{
						AccDetailInfo_strs[index++] = "副卡";
					}
					AccDetailInfo_strs[index++] = "卡片类型:";
					if(QueryCardInfo.AccClass.equals("1"))
					{
						AccDetailInfo_strs[index++] = "资金账户";
					}
					else
					{
						AccDetailInfo_strs[index++] = "其他帐户";
					}
					AccDetailInfo_strs[index++] = "卡户身份:";
					AccDetailInfo_strs[index++] = QueryCardInfo.ClsName;
					AccDetailInfo_strs[index++] = "个人编号:";
					AccDetailInfo_strs[index++] = QueryCardInfo.PerCode;
					AccDetailInfo_strs[index++] = "卡户部门:";
					AccDetailInfo_strs[index++] = QueryCardInfo.DepName;
					AccDetailInfo_strs[index++] = "手机号码:";
					AccDetailInfo_strs[index++] = QueryCardInfo.MobileCode;
					AccDetailInfo_strs[index++] = "证件号码:";
					AccDetailInfo_strs[index++] = QueryCardInfo.CertCode;	
					HashMap<String, Object> map;				
					// Packs four strings per row: i and i+1 fill the left pair, i+2 and i+3 the
					// right pair, and the loop's own i++ moves to the next group; 20 strings give
					// five rows, e.g. strings 0 to 3 form row one and 16 to 19 row five.
					for(int i=0; i<20; i++)
					{
						map = new HashMap<String, Object>();
						map.put("lv_tv_querycardinfo1", AccDetailInfo_strs[i]);
						map.put("card_info1", AccDetailInfo_strs[++i]);
						if(++i==20)
						{
							listItem_AccInfo.add(map);
							break;
						}
						map.put("lv_tv_querycardinfo2", AccDetailInfo_strs[i]);
						map.put("card_info2", AccDetailInfo_strs[++i]);
						listItem_AccInfo.add(map);
					}

					listItem_BurseInfo.clear();
					// One wallet row per entry up to EWalletCount, reading EWalletNum and
					// MonDBCurr at the same index.
					for(int i=0; i<QueryCardInfo.EWalletCount; i++)
					{
						map = new HashMap<String, Object>();
						map.put("CardBurseItem_EWalletNum", QueryCardInfo.EWalletNum[i]);
						map.put("CardBurseItem_MonDBCurr", QueryCardInfo.MonDBCurr[i]);
						listItem_BurseInfo.add(map);
					}
					
					mSimpleAdapter_AccInfo.notifyDataSetChanged();
					mSimpleAdapter_BurseInfo.notifyDataSetChanged();
					// The wallet section is made visible only here, after a successful reply.
					purseInfo.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
}
