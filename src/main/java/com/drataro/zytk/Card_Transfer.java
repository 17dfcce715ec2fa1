/*
 * Moves money between e-wallets of the user's card accounts. onCreate builds the out and in
 * account lists from MutiAccQueryInfo, then starts a thread that queries the wallets of the first
 * out and in accounts; each account spinner change starts another query thread. Every worker
 * thread reports to handler with a Message whose what code picks the action and whose obj is the
 * sender's thread id, and handler updates spinners and balance labels on the main thread. The OK
 * button checks the amount against the chosen out wallet's balance and asks for confirmation. It
 * then runs CardTransfer on a thread; on success the shown balances are adjusted locally rather
 * than queried again.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.QueryCardInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.ArrayList;
import java.util.Arrays;

public class Card_Transfer extends Activity{
	private ImageButton IB_Back;
	private Button Bt_Ok;
	private EditText ET_MonTrans;
	private Spinner Sp_OutAccNum,Sp_InAccNum,Sp_OutEWalletNum,Sp_InEWalletNum;
	private TextView TV_OutEWalletMoney,TV_InEWalletMoney;
	/**
	 * One field serves every wait dialog, so each new show replaces the reference, and handler and
	 * the key listeners dismiss whichever dialog was shown last.
	 */
	ProgressDialog WaitDialog;
	
	/**
	 * adapter_outpurse and adapter_inpurse stay null until a wallet load succeeds, and the OK
	 * button relies on that to refuse work.
	 */
	private ArrayAdapter<String> adapter_outaccount,adapter_inaccount,adapter_outpurse,adapter_inpurse;
	/**
	 * OutAcc_List and OutAccName_List grow in step, so a position in the out account spinner,
	 * which shows names, also indexes the account number; the in lists pair up the same way.
	 */
	private ArrayList<String> OutAcc_List=new ArrayList<String>();//转出帐号列表
	private ArrayList<String> InAcc_List=new ArrayList<String>();//转入帐号列表
	private ArrayList<String> OutAccName_List=new ArrayList<String>();//转出帐号名称列表
	private ArrayList<String> InAccName_List=new ArrayList<String>();//转入帐号名称列表
	
	/**
	 * These lists back the wallet spinners, and each entry's position matches the balance string
	 * at the same index in the array below it.
	 */
	private ArrayList<String> purseout_list=new ArrayList<String>();//转出钱包列表
	private ArrayList<String> pursein_list=new ArrayList<String>();//转入钱包列表
	/**
	 * Balance strings, parsed as float only for display and checks; being static, they are shared
	 * by every instance of this activity.
	 */
	private static String[] OutWalletMoney_strs=null;
	private static String[] InWalletMoney_strs=null;
	
	/**
	 * The plain ids are the current spinner positions. The Temp ids hold the last position acted
	 * on, so a selection that repeats it starts nothing: at start both are 0, and the
	 * onItemSelected(0) that follows setting an adapter starts no query.
	 */
	private int iOutAccNumID=0;
	private int iInAccNumID=0;
	private int iTempOutAccNumID=0;
	private int iTempInAccNumID=0;
	private int iOutTransMoneyID=0;
	private int iInTransMoneyID=0;
	private int iTempOutTransMoneyID=0;
	private int iTempInTransMoneyID=0;
	/**
	 * Set when OK is pressed, read by the transfer thread and the success dialog, and reset to 0
	 * once the success dialog is confirmed.
	 */
	private long lngTransmoney;
	/**
	 * Each id names the thread whose result is awaited and is 0 when none is awaited; handler
	 * compares msg.obj against all four.
	 */
	private long getAccNumInfoThreadId=0;
	private long getAccNumInInfoThreadId=0;
	private long getAccNumOutInfoThreadId=0;
	private long cardTransferThreadId=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardtransfer);
		
		// Every listener below uses this to hide the soft keyboard before acting.
		final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		// Must run before the load thread starts, because GetAccNumInfo reads both account lists.
		CheckEffectOutInAcc(OutAcc_List, InAcc_List);
		IB_Back=(ImageButton)findViewById(R.id.CardTransfer_IB_Back);
		Bt_Ok=(Button)findViewById(R.id.CardTransfer_Bt_Ok);
		Sp_OutAccNum=(Spinner)findViewById(R.id.CardTransfer_Sp_OutAccNum);
		Sp_InAccNum=(Spinner)findViewById(R.id.CardTransfer_Sp_InAccNum);
		Sp_OutEWalletNum=(Spinner)findViewById(R.id.CardTransfer_Sp_OutEWalletNum);
		Sp_InEWalletNum=(Spinner)findViewById(R.id.CardTransfer_Sp_InEWalletNum);
		TV_OutEWalletMoney=(TextView)findViewById(R.id.CardTransfer_TV_OutEWalletMoney);
		TV_InEWalletMoney=(TextView)findViewById(R.id.CardTransfer_TV_InEWalletMoney);
		ET_MonTrans=(EditText)findViewById(R.id.CardTransfer_ET_MonTrans);
		
		WaitDialog=ProgressDialog.show(Card_Transfer.this, null, "正在获取数据中...", true);
		// Any key event on the dialog zeroes the load thread id, so its late result is ignored;
		// returning false lets the key be handled normally as well.
		WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
			@Override
			public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) {
				getAccNumInfoThreadId=0;
				WaitDialog.dismiss();
				return false;
			}
		});	
		
		// Index 0 and type 0 query the first out and first in account, and a success sends message
		// 1, which fills all four spinners.
		Thread getAccNumInfoThread=new Thread(new Runnable(){

			@Override
			public void run() {
				GetAccNumInfo(0,0);
			}		
		});
		// The id is stored before start so the thread's message can never arrive before the id it
		// is checked against.
		getAccNumInfoThreadId=getAccNumInfoThread.getId();
		getAccNumInfoThread.start();
		
		//转出账号选择
		Sp_OutAccNum.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			 @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
				 
				 imm.hideSoftInputFromWindow(ET_MonTrans.getWindowToken(), 0);
				 iOutAccNumID=position;
				 
				 // Only a new position starts a query. For example, with Temp at 0, picking 2
				 // queries account 2 and picking 2 again does nothing. The wallet index is reset
				 // so the refresh shows the first wallet.
				 if(iOutAccNumID!=iTempOutAccNumID)
				 {
					 iOutTransMoneyID=0;
					 iTempOutAccNumID=iOutAccNumID;					
					 //查询当前账号下的钱包列表及钱包余额
					 
					 WaitDialog=ProgressDialog.show(Card_Transfer.this, null, "正在获取数据中...", true);
					 WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
							@Override
							public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) {
								getAccNumOutInfoThreadId=0;
								WaitDialog.dismiss();
								return false;
							}
						});
					 Thread getAccNumOutInfoThread=new Thread(new Runnable(){

							@Override
							public void run() {
								// Type 1 makes the thread send message 2 with the copied wallets,
								// which handler passes to OutPurseInfoRefresh.
								GetOutAccNumInfo(iOutAccNumID,1);
							}		
					});
					getAccNumOutInfoThreadId=getAccNumOutInfoThread.getId();
					getAccNumOutInfoThread.start();
				 }		            
			 }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
			});
		//转出钱包选择
		Sp_OutEWalletNum.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			 @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
				 imm.hideSoftInputFromWindow(ET_MonTrans.getWindowToken(), 0);
				 iOutTransMoneyID=position;
				 
				 // The label changes only when the position differs from the last one shown.
				 if(iOutTransMoneyID!=iTempOutTransMoneyID)
				 {
					 iTempOutTransMoneyID=iOutTransMoneyID;
					 // The balance string is parsed and printed with two decimals, so "12.5" is
					 // shown as 12.50 followed by the currency unit.
					 Float fOutWalletMoney=Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]);
					 String OutWalletMoneyStr = String.format("%1.2f", fOutWalletMoney);
					 TV_OutEWalletMoney.setText(OutWalletMoneyStr+"元");
				 }
				 
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
					
	            }
			});	
		//转入账号选择
		Sp_InAccNum.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			 @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
				 
				 imm.hideSoftInputFromWindow(ET_MonTrans.getWindowToken(), 0);
				 iInAccNumID=position;
				 
				 // Same rule as the out account: only a change of position queries, and the in
				 // wallet index restarts at 0.
				 if(iInAccNumID!=iTempInAccNumID)
				 {
					 iInTransMoneyID=0;
					 iTempInAccNumID=iInAccNumID;					
					 //查询当前账号下的钱包列表及钱包余额
					
					 WaitDialog=ProgressDialog.show(Card_Transfer.this, null, "正在获取数据中...", true);
						WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
							@Override
							public boolean onKey(DialogInterface arg0, int arg1,KeyEvent arg2) {
								getAccNumInInfoThreadId=0;
								WaitDialog.dismiss();
								return false;
							}
						});	
				 Thread getAccNumInInfoThread=new Thread(new Runnable(){

							@Override
							public void run() {
								// Type 2 makes the thread send message 3, which handler passes to
								// InPurseInfoRefresh.
								GetInAccNumInfo(iInAccNumID,2);
							}		
						});
					getAccNumInInfoThreadId=getAccNumInInfoThread.getId();
					getAccNumInInfoThread.start();
				 }		            
			 }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
			});
		//转入钱包选择
		Sp_InEWalletNum.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
			 @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)  {
				 imm.hideSoftInputFromWindow(ET_MonTrans.getWindowToken(), 0);
				 iInTransMoneyID=position;
				 
				 if(iInTransMoneyID!=iTempInTransMoneyID)
				 {
					 iTempInTransMoneyID=iInTransMoneyID;
					 Float fInWalletMoney=Float.parseFloat(InWalletMoney_strs[iInTransMoneyID]);
					 String InWalletMoneyStr = String.format("%1.2f", fInWalletMoney);
					 TV_InEWalletMoney.setText(InWalletMoneyStr+"元");	 
				 }
				 
	            }

	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
					
	            }
			});	
		
		//确定按钮
		Bt_Ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				imm.hideSoftInputFromWindow(ET_MonTrans.getWindowToken(), 0);
				// A first load that failed or was left by a key press fills no wallet spinner, and
				// then there is nothing to check or send.
				if(adapter_outpurse==null||adapter_inpurse==null)
				{
					return;
				}
				// The selected out wallet's balance, used below to refuse amounts larger than it.
				Float fOutWalletMoney=Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]);
				String transmoney_str = ET_MonTrans.getText().toString();
				// The out list also holds the fund account and the in list does not, so the
				// account numbers are compared, not the list positions.
				if(OutAcc_List.get(iOutAccNumID).equals(InAcc_List.get(iInAccNumID))&&iOutTransMoneyID==iInTransMoneyID)
				{
					Toast.makeText(Card_Transfer.this, "同一帐户转入转出钱包不能相同" , Toast.LENGTH_LONG).show();
				}
				else
				{
					// A blank field is caught before parsing, so it gets its own message instead
					// of the invalid-amount one.
					if(transmoney_str.equals(""))
					{
						Toast.makeText(Card_Transfer.this, "转帐金额不能为空" , Toast.LENGTH_SHORT).show();
					}
					else
					{
						// Only a whole number is accepted. Long.parseLong throws on a decimal
						// point, a sign error or anything beyond the long range, and the amount
						// is then refused as invalid.
						try
						{
							lngTransmoney = Long.parseLong(transmoney_str);
						}
						catch(NumberFormatException e)
						{
							Toast.makeText(Card_Transfer.this, "转帐金额不合法" , Toast.LENGTH_SHORT).show();
							return;
						}
						// Zero parses without error, so it needs its own check.
						if(lngTransmoney==0)
						{
							Toast.makeText(Card_Transfer.this, "转帐金额不能为0" , Toast.LENGTH_SHORT).show();
						}
						else
						{
							//判断转账金额是否大于钱包余额
							if(lngTransmoney>fOutWalletMoney)
							{
								// This alert offers only a confirm button, which just closes it.
								final CreateAlertDialogText alert=new CreateAlertDialogText(Card_Transfer.this,R.layout.purse_transfer_confirm);
								Button confirm=alert.getConfirmButton();
								TextView title=alert.getTitle();
								TextView message=alert.getMessage();
								title.setText("转帐失败提示");
								message.setText("转帐失败，钱包余额不足");
								confirm.setOnClickListener(new View.OnClickListener(){
									
									public void onClick(View v) {
										alert.dismissDialog();
									}			
								});	
							}
							else
							{									
								// The confirmation repeats the entered text; nothing is sent until
								// its confirm button is pressed.
								final CreateAlertDialogText alert=new CreateAlertDialogText(Card_Transfer.this,R.layout.purse_transfer_confirm);
								Button confirm=alert.getConfirmButton();
								Button cancle=alert.getCancleButton();
								TextView title=alert.getTitle();
								TextView message=alert.getMessage();
								title.setText("转帐确认提示");
								message.setText("您确定转帐"+ET_MonTrans.getText().toString()+"元?");
								confirm.setOnClickListener(new View.OnClickListener(){
									
									public void onClick(View v) {
										// The transfer gets its own wait dialog, and a key press
										// on it abandons the result the same way as for the
										// queries.
										WaitDialog=ProgressDialog.show(Card_Transfer.this, null, "正在通讯中...", true);
										WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {				
											@Override
											public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
												cardTransferThreadId = 0;
												WaitDialog.dismiss();
												return false;
											}
										});		
										Thread cardTransferThread=new Thread(new Runnable(){

											@Override
											public void run() {
												CardTransfer();
											}		
										});
										// Stored before start, as with the query threads, so
										// handler accepts message 4 or 0 from this thread.
										cardTransferThreadId=cardTransferThread.getId();
										cardTransferThread.start();
										// The confirmation closes right after the thread starts,
										// leaving only the wait dialog.
										alert.dismissDialog();
									}			
								});				
														
								cancle.setOnClickListener(new View.OnClickListener(){
									
									public void onClick(View arg0) {
										// Cancel only closes the confirmation; no thread is
										// started.
										alert.dismissDialog();
									}				
								});		
								
							}
						}
					}
				}			
			}
		});//确定按钮结束	
		IB_Back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Closes this screen.
				Card_Transfer.this.finish();
			}
		});	//返回按钮结束
	}//oncreate结束
	
	/**
	 * Walks the MutiAccQueryInfo arrays up to AccNumCount and keeps only accounts with status "1".
	 * Each kept account goes to the out lists; class "1" accounts get a suffix on their out name
	 * and are left out of the in lists. For example, A (status 1, class 1), B (status 1, class 0)
	 * and C (status 0) give out [A, B] and in [B]. The name lists are written through the fields,
	 * not the parameters.
	 */
	private void CheckEffectOutInAcc(ArrayList<String> OutAccList,ArrayList<String> InAccList)//查询转入转出帐号列表
	{
		for(int i=0;i<MutiAccQueryInfo.AccNumCount;i++)//转出帐号列表
		{
			if(MutiAccQueryInfo.AccStatus[i].equals("1"))//帐号状态为正常
			{
				OutAccList.add(MutiAccQueryInfo.AccNum[i]);//转出帐号存储
				if(MutiAccQueryInfo.AccClass[i].equals("1"))
				{
					OutAccName_List.add(MutiAccQueryInfo.AccName[i]+"资金帐户");
				}
				else
				{
					OutAccName_List.add(MutiAccQueryInfo.AccName[i]);
				}
				
				if(!MutiAccQueryInfo.AccClass[i].equals("1"))//非资金帐号
				{
					InAccList.add(MutiAccQueryInfo.AccNum[i]);//转入帐号存储
					InAccName_List.add(MutiAccQueryInfo.AccName[i]);
				}			
			}
		}
	}//CheckEffectOutInAcc函数结束
	//查询并设置卡帐号钱包信息
	private void GetAccNumInfo(int iAccNumAdd,int iType)//获取帐号信息
	{
		int iResult;
		int i;
		
		// Both queries use the same index, iAccNumAdd, into OutAcc_List and InAcc_List. Those
		// lists can differ in length, so each needs at least that many entries or get() throws;
		// with no normal account to send from or none to receive, message -1 reports the failure.
		if(OutAcc_List.size()<=iAccNumAdd||InAcc_List.size()<=iAccNumAdd)
		{
			Message msg=new Message();
			msg.obj=Thread.currentThread().getId();
			msg.what=-1;
			handler.sendMessage(msg);
			return;
		}
		// The in account is queried only if this query returns 1.
		iResult=Process.QueryCardInfo(OutAcc_List.get(iAccNumAdd));//查询帐号钱包信息
		if(iResult==1)
		{
			// Both the balance array and the purse list are sized by EWalletCount, which keeps
			// their indexes aligned.
			OutWalletMoney_strs=new String[QueryCardInfo.EWalletCount];
			for(i=0;i<QueryCardInfo.EWalletCount;i++)
			{
				OutWalletMoney_strs[i]=QueryCardInfo.MonDBCurr[i];
			}
			for(i=0;i<QueryCardInfo.EWalletCount;i++)
			{
				purseout_list.add(QueryCardInfo.EWalletNum[i]);
			}
			// The same index is used in the in list, which the size check above makes valid.
			iResult=Process.QueryCardInfo(InAcc_List.get(iAccNumAdd));//查询卡号钱包信息
			if(iResult==1)
			{
				InWalletMoney_strs=new String[QueryCardInfo.EWalletCount];
				for(i=0;i<QueryCardInfo.EWalletCount;i++)
				{
					InWalletMoney_strs[i]=QueryCardInfo.MonDBCurr[i];
				}
				for(i=0;i<QueryCardInfo.EWalletCount;i++)
				{
					pursein_list.add(QueryCardInfo.EWalletNum[i]);
				}						
			}
		}
		// iResult holds the last query run: if the out query failed, the in query is skipped and
		// that failure decides the message.
		if(iResult==1)
		{
			// Type 0 sends 1, type 1 sends 2 and any other type sends 3; none of these messages
			// carries a bundle.
			if(iType==0)
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=1;
				handler.sendMessage(msg);
			}
			else if(iType==1)
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=2;
				handler.sendMessage(msg);
			}
			else
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=3;
				handler.sendMessage(msg);	
			}
			
		}
		else
		{
			// Code 0 makes handler show the text in WorkInfo.StrMsg.
			Message msg=new Message();
			msg.obj=Thread.currentThread().getId();
			msg.what=0;
			handler.sendMessage(msg);
		}
	}//GetAccNumInfo函数结束
	
	/**
	 * Queries an account's wallets and copies them into wallets, under a lock both sides take, so
	 * that they travel with the message: a query left by a key press may still run and overwrite
	 * QueryCardInfo before the handler reads it.
	 */
	private int QueryWallets(String AccNum,Bundle wallets)
	{
		synchronized(QueryCardInfo.class)
		{
			int iResult=Process.QueryCardInfo(AccNum);
			// copyOf keeps only the first EWalletCount entries, so an array of length 8 with a
			// count of 3 gives a 3-element copy. Both copies are made before the lock is released,
			// and they are taken even when the query fails.
			wallets.putStringArray("EWalletNum",Arrays.copyOf(QueryCardInfo.EWalletNum,QueryCardInfo.EWalletCount));
			wallets.putStringArray("MonDBCurr",Arrays.copyOf(QueryCardInfo.MonDBCurr,QueryCardInfo.EWalletCount));
			return iResult;
		}
	}
	
	/**
	 * Runs on the out query thread, started from the out account listener with type 1.
	 */
	private void GetOutAccNumInfo(int iAccNumAdd,int iType)//获取转出帐号信息
	{
		int iResult;
		Bundle wallets=new Bundle();
		
		// The position comes from the out account spinner. The out list is not changed after
		// onCreate, so it stays a valid index.
		iResult=QueryWallets(OutAcc_List.get(iAccNumAdd),wallets);//查询帐号钱包信息
		if(iResult==1)
		{
			if(iType==0)
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=1;
				handler.sendMessage(msg);
			}
			else if(iType==1)
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=2;
				// The copy taken under the lock travels with the message, and handler rebuilds the
				// out wallets from it.
				msg.setData(wallets);
				handler.sendMessage(msg);
			}
			else
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=3;
				msg.setData(wallets);
				handler.sendMessage(msg);	
			}							
		}
		else
		{
			// On failure no bundle is sent, and the spinners keep their previous wallets.
			Message msg=new Message();
			msg.obj=Thread.currentThread().getId();
			msg.what=0;
			handler.sendMessage(msg);
		}
	}//GetOutAccNumInfo函数结束
	
	/**
	 * Mirrors GetOutAccNumInfo for the in account list, started from the in account listener with
	 * type 2.
	 */
	private void GetInAccNumInfo(int iAccNumAdd,int iType)//获取转入帐号信息
	{
		int iResult;
		Bundle wallets=new Bundle();
		
		iResult=QueryWallets(InAcc_List.get(iAccNumAdd),wallets);//查询帐号钱包信息
		if(iResult==1)
		{
			if(iType==0)
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=1;
				handler.sendMessage(msg);
			}
			else if(iType==1)
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=2;
				// The copied wallets ride on the message, as on the out side.
				msg.setData(wallets);
				handler.sendMessage(msg);
			}
			else
			{
				Message msg=new Message();
				msg.obj=Thread.currentThread().getId();
				msg.what=3;
				msg.setData(wallets);
				handler.sendMessage(msg);	
			}							
		}
		else
		{
			Message msg=new Message();
			msg.obj=Thread.currentThread().getId();
			msg.what=0;
			handler.sendMessage(msg);
		}
	}//GetInAccNumInfo函数结束
	
	/**
	 * Runs on the main thread for message 2 and rebuilds the out wallet list and balance array
	 * from the copied arrays, so both match in length.
	 */
	private void OutPurseInfoRefresh(String[] EWalletNum,String[] MonDBCurr)
	{
		// removeAll with the list itself empties it in place.
		purseout_list.removeAll(purseout_list);
		OutWalletMoney_strs=new String[EWalletNum.length];
		//修改转出钱包列表
		for(int i=0;i<EWalletNum.length;i++)
		{
			purseout_list.add(EWalletNum[i]);
			OutWalletMoney_strs[i]=MonDBCurr[i];
		}
		//刷新转出钱包列表
		adapter_outpurse=new ArrayAdapter<String>(Card_Transfer.this,android.R.layout.simple_spinner_item,purseout_list);
		adapter_outpurse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_OutEWalletNum.setAdapter(adapter_outpurse);
		Sp_OutEWalletNum.setPrompt("转出钱包");	 
		//刷新转出钱包余额
		Float fOutWalletMoney=Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]);
		String OutWalletMoneyStr = String.format("%1.2f", fOutWalletMoney);
		TV_OutEWalletMoney.setText(OutWalletMoneyStr+"元");	
	}
	
	/**
	 * Rebuilds the in wallet spinner and balance from the wallets the in-account query copied.
	 */
	private void InPurseInfoRefresh(String[] EWalletNum,String[] MonDBCurr)
	{
		pursein_list.removeAll(pursein_list);
		InWalletMoney_strs=new String[EWalletNum.length];
		//修改转入钱包列表
		for(int i=0;i<EWalletNum.length;i++)
		{
			pursein_list.add(EWalletNum[i]);
			InWalletMoney_strs[i]=MonDBCurr[i];
		}
		//刷新转入钱包列表
		adapter_inpurse=new ArrayAdapter<String>(Card_Transfer.this,android.R.layout.simple_spinner_item,pursein_list);
		adapter_inpurse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_InEWalletNum.setAdapter(adapter_inpurse);
		Sp_InEWalletNum.setPrompt("转入钱包");
		
		//刷新转入钱包余额
		Float fInWalletMoney=Float.parseFloat(InWalletMoney_strs[iInTransMoneyID]);
		String InWalletMoneyStr = String.format("%1.2f", fInWalletMoney);
		TV_InEWalletMoney.setText(InWalletMoneyStr+"元");	
	}
	/**
	 * Handles message 1 after the first load. It binds the account spinners to the name lists and
	 * the wallet spinners to the purse lists that GetAccNumInfo filled, then shows the balances at
	 * the current wallet indexes, both 0 at this point.
	 */
	private void AccNumPurseInfoRefresh()
	{
		adapter_outaccount=new ArrayAdapter<String>(Card_Transfer.this,android.R.layout.simple_spinner_item,OutAccName_List);
		adapter_outaccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_OutAccNum.setAdapter(adapter_outaccount);
		Sp_OutAccNum.setPrompt("转出帐户");
		
		adapter_outpurse=new ArrayAdapter<String>(Card_Transfer.this,android.R.layout.simple_spinner_item,purseout_list);
		adapter_outpurse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_OutEWalletNum.setAdapter(adapter_outpurse);
		Sp_OutEWalletNum.setPrompt("转出钱包");	 

		Float fOutWalletMoney=Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID]);
		String OutWalletMoneyStr = String.format("%1.2f", fOutWalletMoney);
		TV_OutEWalletMoney.setText(OutWalletMoneyStr+"元");	
		
		adapter_inaccount=new ArrayAdapter<String>(Card_Transfer.this,android.R.layout.simple_spinner_item,InAccName_List);
		adapter_inaccount.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_InAccNum.setAdapter(adapter_inaccount);
		Sp_InAccNum.setPrompt("转入帐户");
		
		adapter_inpurse=new ArrayAdapter<String>(Card_Transfer.this,android.R.layout.simple_spinner_item,pursein_list);
		adapter_inpurse.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Sp_InEWalletNum.setAdapter(adapter_inpurse);
		Sp_InEWalletNum.setPrompt("转入钱包");

		Float fInWalletMoney=Float.parseFloat(InWalletMoney_strs[iInTransMoneyID]);
		String InWalletMoneyStr = String.format("%1.2f", fInWalletMoney);
		TV_InEWalletMoney.setText(InWalletMoneyStr+"元");	
		
	}//AccNumPurseInfoRefresh函数结束
	
	/**
	 * Runs on the transfer thread. For each side it passes the account number, the wallet number
	 * and that wallet's shown balance string, then the amount as a decimal string,
	 * LoginInfo.AccNum and WorkInfo.TradePassword. A result of 1 sends message 4, and anything
	 * else sends 0.
	 */
	private void CardTransfer()//卡号转账
	{
		int iResult;
		
		iResult=Process.CardTransfer(OutAcc_List.get(iOutAccNumID),purseout_list.get(iOutTransMoneyID), OutWalletMoney_strs[iOutTransMoneyID],
								   InAcc_List.get(iInAccNumID),pursein_list.get(iInTransMoneyID),InWalletMoney_strs[iInTransMoneyID],
								   Long.toString(lngTransmoney),LoginInfo.AccNum,WorkInfo.TradePassword);						
		if(iResult==1)
		{
			Message msg=new Message();
			msg.obj=Thread.currentThread().getId();
			msg.what=4;
			handler.sendMessage(msg);
		}
		else 
		{
			Message msg=new Message();
			msg.obj=Thread.currentThread().getId();
			msg.what=0;
			handler.sendMessage(msg);
		}

	}//CardTransfer函数结束
	
	/**
	 * Shown for message 4. Its confirm button updates the shown balances by the sent amount
	 * instead of querying again; for example, out 100.00 and in 20.00 with 30 sent become 70.00
	 * and 50.00.
	 */
	private void CardTransferOkShow()
	{
		final CreateAlertDialogText alert=new CreateAlertDialogText(Card_Transfer.this,R.layout.purse_transfer_confirm);
		Button confirm=alert.getConfirmButton();
		TextView title=alert.getTitle();
		TextView message=alert.getMessage();
		title.setText("转帐成功提示");
		message.setText("您已成功转帐"+ET_MonTrans.getText().toString()+"元");
		confirm.setOnClickListener(new View.OnClickListener(){
			
			public void onClick(View v) {
				Float fRefreshOutWalletMoney=Float.parseFloat(OutWalletMoney_strs[iOutTransMoneyID])-lngTransmoney;
				Float fRefreshInWalletMoney=Float.parseFloat(InWalletMoney_strs[iInTransMoneyID])+lngTransmoney;
				// With the same account number, both wallets sit in each side's array, so both
				// entries of both arrays are rewritten, and both labels.
				if(OutAcc_List.get(iOutAccNumID).equals(InAcc_List.get(iInAccNumID)))//转入转出为同一帐号下的钱包,刷新两个钱包余额
				{
					// Within one account, for example with out wallet 0 at 100 and in wallet 1 at
					// 20 and 30 sent, both arrays end as 70.00 at index 0 and 50.00 at index 1.
					OutWalletMoney_strs[iOutTransMoneyID]=String.format("%1.2f", fRefreshOutWalletMoney);
					OutWalletMoney_strs[iInTransMoneyID]=String.format("%1.2f", fRefreshInWalletMoney);
					InWalletMoney_strs[iOutTransMoneyID]=OutWalletMoney_strs[iOutTransMoneyID];
					TV_OutEWalletMoney.setText(OutWalletMoney_strs[iOutTransMoneyID]+"元");
					InWalletMoney_strs[iInTransMoneyID]=String.format("%1.2f", fRefreshInWalletMoney);
					TV_InEWalletMoney.setText(InWalletMoney_strs[iInTransMoneyID]+"元");
				}
				else//转入转出为不同帐号下的钱包，分别刷新两个钱包余额
				{
					OutWalletMoney_strs[iOutTransMoneyID]=String.format("%1.2f", fRefreshOutWalletMoney);
					TV_OutEWalletMoney.setText(OutWalletMoney_strs[iOutTransMoneyID]+"元");	
					InWalletMoney_strs[iInTransMoneyID]=String.format("%1.2f", fRefreshInWalletMoney);
					TV_InEWalletMoney.setText(InWalletMoney_strs[iInTransMoneyID]+"元");
				}
				// Clearing the field and the amount keeps a later transfer from reusing them.
				ET_MonTrans.setText("");
				lngTransmoney=0;
				alert.dismissDialog();
			}			
		});	
	}
	
	/**
	 * Runs on the main thread, so every view update happens here. A message closes the wait dialog
	 * and is acted on only if its sender's thread id still matches one of the four stored ids.
	 * Pressing a key on a wait dialog zeroes that id, so a late result from an abandoned query or
	 * transfer is dropped and leaves a newer wait dialog open.
	 */
	Handler handler= new Handler()
	{
		public void handleMessage(Message msg)
	    {
			super.handleMessage(msg);
			//只处理仍在等待的线程发来的消息
			if((Long)msg.obj==getAccNumInfoThreadId||(Long)msg.obj==getAccNumInInfoThreadId||
				(Long)msg.obj==getAccNumOutInfoThreadId||(Long)msg.obj==cardTransferThreadId)
			{
				// Dismissed before the switch so the dialog closes on failures as well as
				// successes.
				WaitDialog.dismiss();
				switch (msg.what)
				{
					// Sent by GetAccNumInfo when either account list lacks an entry at the
					// requested index.
					case -1:
						Toast.makeText(Card_Transfer.this, "转帐失败", Toast.LENGTH_LONG).show();
						break;
					case 0:
						// Every failed query or transfer lands here and shows the text held in
						// WorkInfo.StrMsg.
						Toast.makeText(Card_Transfer.this, WorkInfo.StrMsg, Toast.LENGTH_SHORT).show();
						break;
					case 1://查询全部帐号钱包信息并显示，用于初始化查询
						AccNumPurseInfoRefresh();//转出转入帐号钱包信息刷新显示
						break;
					case 2://转出帐号钱包信息显示
						// Codes 2 and 3 read the arrays from the message bundle rather than from
						// QueryCardInfo.
						OutPurseInfoRefresh(msg.getData().getStringArray("EWalletNum"),msg.getData().getStringArray("MonDBCurr"));
						break;
					case 3://转入帐号钱包信息显示
						InPurseInfoRefresh(msg.getData().getStringArray("EWalletNum"),msg.getData().getStringArray("MonDBCurr"));
						break;
					case 4:
						CardTransferOkShow();
						break;
					default:
						break;
				}
			}
	    }	    
	};
	
}
