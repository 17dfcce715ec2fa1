/*
 * Android screen where the logged-in account asks for a transfer to its bank card and views its
 * recent transfer records. Each network call runs on its own worker thread, which calls a Process
 * method and posts a Message to handler tagged with its own thread id. handler acts only when that
 * id equals threadId, which is set each time a thread starts and cleared when a key is pressed on
 * the wait dialog. Records come from the static lists in QueryBankTransInfo, which SetListView
 * copies in reverse order into the adapter's list. After a transfer succeeds and its notice is
 * confirmed, the records are loaded again.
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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.drataro.common.CreateAlertDialog;
import com.drataro.common.CreateAlertDialogText;
import com.drataro.global.LoginInfo;
import com.drataro.global.QueryBankTransInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Bank_Transfer extends Activity
{
  private Button Bt_OK,Bt_Query;
  private ImageButton IB_Back;
  private EditText ET_TransMoney;
  private ListView LV_Record;
  
  private String TransMoney_Str = "";
  private String BeginDate = "";
  private String EndDate = "";
  
  /**
   * Backing list shared with mSimpleAdapter, whose keys match its from-array; it is changed only
   * in SetListView on the UI thread, followed by notifyDataSetChanged.
   */
  private ArrayList<HashMap<String, Object>> ListItem_Record = new ArrayList<HashMap<String, Object>>(); 
  private SimpleAdapter mSimpleAdapter ;
  
  /**
   * Labels and values for the record detail dialog, paired by index and rebuilt on every item
   * click.
   */
  private String[] AccountInfo_strs_promt,AccountInfo_strs_msg;
  
  ProgressDialog WaitDialog;
  /**
   * Id of the worker thread whose result is awaited; 0 means no result is awaited, so any message
   * that arrives is dropped.
   */
  private long threadId = 0;
  
  private InputMethodManager imm;
  
  
  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.banktransfer);
    // Keeps the soft keyboard closed when the screen opens, until the amount field is tapped.
    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    
    imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    Bt_OK = (Button)findViewById(R.id.BankTransfer_Bt_OK);
    Bt_Query = (Button)findViewById(R.id.BankTransfer_Bt_Query);
    IB_Back = (ImageButton)findViewById(R.id.BankTransfer_IB_Back);
    ET_TransMoney = (EditText)findViewById(R.id.BankTransfer_ET_TransMoney);
    LV_Record = (ListView)findViewById(R.id.BankTransfer_LV_Record);
    
    
    //生成适配器的Item和动态数组对应的元素 
    mSimpleAdapter = new SimpleAdapter(
    		this, 
    		ListItem_Record, //数据源
    		R.layout.query_bankinfoitem,//ListItem的XML实现 
    		//动态数组与ListItem对应的子项          
    		new String[] {"BankItem_MonTrans", "BankItem_DealFlag", "BankItem_ApplyTime1", "BankItem_ApplyTime2",}, 
    		//ListItem的XML文件里面的四个TextView ID
    		new int[] {R.id.BankItem_MonTrans, R.id.BankItem_DealFlag, R.id.BankItem_ApplyTime1, R.id.BankItem_ApplyTime2,}
    );
    //添加并且显示 
    LV_Record.setAdapter(mSimpleAdapter);
    LV_Record.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
      {
        AccountInfo_strs_promt = new String[] {"银行卡号:", "交易金额:", "申请时间:", "操作时间:", "标志:"};
        // The list shows records in reverse of stored order, so a row position maps back to its
        // stored index as BankRecordCount-arg2-1; with 5 records, row 0 is index 4 and row 4 is
        // index 0. This must stay in step with the loop in SetListView.
        AccountInfo_strs_msg  = new String[] {QueryBankTransInfo.BankCardNum.get(QueryBankTransInfo.BankRecordCount-arg2-1), QueryBankTransInfo.MonTrans.get(QueryBankTransInfo.BankRecordCount-arg2-1), QueryBankTransInfo.ApplyTime.get(QueryBankTransInfo.BankRecordCount-arg2-1), QueryBankTransInfo.TransTime.get(QueryBankTransInfo.BankRecordCount-arg2-1),  QueryBankTransInfo.DealFlag.get(QueryBankTransInfo.BankRecordCount-arg2-1)};
        
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(); 
        for(int i=0;i<AccountInfo_strs_promt.length;i++){
          HashMap<String, String> map = new HashMap<String, String>();
          map.put("detailPromt", AccountInfo_strs_promt[i]);
          map.put("detailMsg", AccountInfo_strs_msg[i]);
          list.add(map); 
        }
        
        new CreateAlertDialog(Bank_Transfer.this, list, R.layout.event_result_detail, R.id.event_result_detail_list, R.layout.event_result_detail_item,
            new String[]{"detailPromt", "detailMsg"}, new int[]{R.id.detail_promt, R.id.detail_msg});
        
      }
    });
    
    // Loads records when the screen opens. This dialog is not cancelable, so the key listener
    // below is the only way to close it before the result arrives.
    WaitDialog = ProgressDialog.show(Bank_Transfer.this, null, "正在获取数据中...",true);
    WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
    {
      // Any key press, such as back, clears threadId so the pending result is ignored, then closes
      // the dialog; returning false lets the key go on to its normal handling.
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        threadId = 0;
        WaitDialog.dismiss();

        return false;
      }
    });
    //启动线程查询银行转账记录并显示结果
    Thread queryBankTransThread = new Thread(new Runnable()
    {
      @Override
      public void run()
      {
        ShowBankRecordInfo();
      }
    });
    // The id is read and stored before start, so even a thread that finishes at once posts an id
    // that already matches.
    threadId = queryBankTransThread.getId();
    queryBankTransThread.start();
    
    //转出
    Bt_OK.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        imm.hideSoftInputFromWindow(ET_TransMoney.getWindowToken(), 0);
        
        // Kept in a field because BankTransfer reads it later on the worker thread, and sends the
        // amount as this string rather than the parsed float.
        TransMoney_Str = ET_TransMoney.getText().toString();
        // parseFloat throws NumberFormatException on an empty amount or a lone decimal point, and
        // the amount then stays NaN. The empty check comes first, so that case keeps its message.
        float fTransMoney = Float.NaN;
        try
          {
          fTransMoney = Float.parseFloat(TransMoney_Str);
          }
        catch (NumberFormatException e)
          {
          }
        if (TransMoney_Str.equals(""))
          {
          Toast.makeText(Bank_Transfer.this, "转帐金额不能为空", Toast.LENGTH_SHORT).show();
          }
        else if (Float.isNaN(fTransMoney))
          {
          Toast.makeText(Bank_Transfer.this, "转帐金额不合法", Toast.LENGTH_SHORT).show();
          }
        else if (fTransMoney==0)
          {
          Toast.makeText(Bank_Transfer.this, "转帐金额不能为0", Toast.LENGTH_SHORT).show();
          }
        else{
          // The transfer thread starts only from this dialog's confirm button; cancel just closes
          // the dialog.
          final CreateAlertDialogText alert = new CreateAlertDialogText(Bank_Transfer.this,R.layout.purse_transfer_confirm_trans);
          Button confirm = alert.getConfirmButton();
          Button cancle = alert.getCancleButton();
          TextView title = alert.getTitle();
          TextView message = alert.getMessage();
          title.setText("转帐确认提示");
          message.setText("您确定转帐"+ET_TransMoney.getText().toString()+"元?");
          confirm.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
              {
                WaitDialog = ProgressDialog.show(Bank_Transfer.this, null, "正在通讯中...",true);
                WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                {
                  public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    threadId = 0;
                    WaitDialog.dismiss();

                    return false;
                  }
                });
                //启动线程执行银行转账
                Thread bankTransThread = new Thread(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    BankTransfer();
                  }
                });
                // Replacing threadId means a refresh that is still running can no longer close the
                // dialog or show its result.
                threadId = bankTransThread.getId();
                bankTransThread.start();
                
                alert.dismissDialog();
              }
          });
          cancle.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
              alert.dismissDialog();
            }
          });
        }
      }
    });
    
    //更新
    Bt_Query.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        // Refresh button: same wait dialog and query thread as when the screen opens, and it
        // replaces any pending thread id.
        WaitDialog = ProgressDialog.show(Bank_Transfer.this, null, "正在获取数据中...",true);
        WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
          public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            threadId = 0;
            WaitDialog.dismiss();

            return false;
          }
        });
        //启动线程查询银行转账记录并显示结果
        Thread queryBankTransThread = new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            ShowBankRecordInfo();
          }
        });
        threadId = queryBankTransThread.getId();
        queryBankTransThread.start();
      }
    });

    
    //返回按钮
    IB_Back.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        Bank_Transfer.this.finish();
      }
    });
  }
  
  //Threads
  private void ShowBankRecordInfo(){
    
    // Message.obtain(handler) targets the handler built on the UI thread, so sendToTarget runs
    // handleMessage there, where views may be changed. The bundle carries this thread's id for the
    // match in handleMessage.
    Message msg = Message.obtain(handler);
    Bundle data = new Bundle();
    data.putLong("threadId" , Thread.currentThread().getId());
    msg.setData(data);
    
    int iResult = 0;

    // Range is from two calendar days ago to today, both as yyyy-MM-dd; Calendar.add rolls back
    // across month and year ends, so the first of a month gives a begin date in the previous
    // month.
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    EndDate = sDateFormat.format(new Date());
    
    Calendar   cal   =   Calendar.getInstance();       
    cal.add(Calendar.DATE,   -2);//获取2天前的日期
    BeginDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    

    iResult = Process.QueryBankTrans(LoginInfo.AccNum, BeginDate,EndDate);
    // Only a result of 1 shows the list; -1 and any other value both become what=0, which shows
    // the text in WorkInfo.StrMsg.
    if (iResult == 1)
    {
      //查询成功
      msg.what = 1;
    }
    else if (iResult == -1)
    {
      //失败
      msg.what = 0;
    }
    else
    {
      //其他错误
      msg.what = 0;
    }
    msg.sendToTarget();
  }
  
  private void BankTransfer(){
    
    Message msg = Message.obtain(handler);
    Bundle data = new Bundle();
    data.putLong("threadId" , Thread.currentThread().getId());
    msg.setData(data);

    // Sends the amount exactly as typed together with WorkInfo.TradePassword; a result of 1
    // becomes what=2, which opens the success notice, and anything else becomes what=0.
    if (Process.BankTransfer(LoginInfo.AccNum, TransMoney_Str, WorkInfo.TradePassword) == 1)
    {
      //成功
      msg.what = 2;
    }
    else
    {
      msg.what = 0;// 失败
    }

    msg.sendToTarget();
  }
  
  //Handle
  Handler handler = new Handler()
  {
    @Override

    public void handleMessage(Message msg)
    {
      // Runs on the UI thread, so the dialog, toast and list calls below are made from the right
      // thread.
      super.handleMessage(msg);

      // Only the result of the most recently started thread closes the wait dialog and is shown.
      // Any earlier thread, or one whose wait dialog was left by a key press (threadId set to 0),
      // is ignored, since real thread ids are positive and never equal 0.
      if (msg.getData().getLong("threadId") == threadId)
      {
        WaitDialog.dismiss();
        switch (msg.what)
        {
          case 0: // 显示错误信息
            // Shows whatever text WorkInfo.StrMsg holds when the message is handled.
            Toast.makeText(Bank_Transfer.this, WorkInfo.StrMsg, Toast.LENGTH_LONG).show();
            break;
            
          case -1: // 查询明细为空
            Toast.makeText(Bank_Transfer.this, "查询明细为空！", Toast.LENGTH_LONG).show();
            break;
            
          case 1: // 显示查询结果
            SetListView(ListItem_Record);
            break;
            
          case 2: //转账成功
            BankTransferOkShow();
            break;
            
            
        }
      }
    }
  };
  
  //更新listview
  private void SetListView(ArrayList<HashMap<String, Object>> ListItem){
    // The adapter holds this same list object, so it is cleared and refilled in place rather than
    // replaced; without the notify call below, the ListView would keep showing stale rows.
    ListItem.clear();
    HashMap<String, Object> map;
    String[] SplitedTime;
    //从后往前显示银行转账记录
    int iLength = QueryBankTransInfo.BankRecordCount;
    // Walks from the last stored index down to 0; with 3 records it adds indices 2, 1, 0, so row 0
    // is the last stored record.
    for (int i = iLength-1; i >= 0; i--)
    {
      // Each ApplyTime is split on spaces, and its first two parts fill the two time TextViews;
      // for example "A B" shows A over B. Any text after a second space is not shown.
      SplitedTime = splitTime(QueryBankTransInfo.ApplyTime.get(i));
      map = new HashMap<String, Object>();
      map.put("BankItem_MonTrans", "￥" + QueryBankTransInfo.MonTrans.get(i));
      map.put("BankItem_DealFlag", QueryBankTransInfo.DealFlag.get(i));
      map.put("BankItem_ApplyTime1", SplitedTime[0]);
      map.put("BankItem_ApplyTime2", SplitedTime[1]);
      ListItem.add(map);
    }
    
    mSimpleAdapter.notifyDataSetChanged();
  }
  
  private String[] splitTime(String time)
  {
    // String.split takes a regex, so this splits on each single space, and trailing empty parts
    // are dropped.
    return time.split(" ");

  }
  
  /**
   * Success notice. Pressing its button clears the amount field and reloads the records, so the
   * new application shows up in the list.
   */
  private void BankTransferOkShow(){
    final CreateAlertDialogText alert = new CreateAlertDialogText(Bank_Transfer.this,R.layout.purse_transfer_confirm);
    Button confirm = alert.getConfirmButton();
    TextView message = alert.getMessage();
    ImageView icon = alert.getIcon();
    icon.setImageResource(R.drawable.info_96);
    message.setText("转账申请已提交!");
    confirm.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v)
        {
          alert.dismissDialog();

          ET_TransMoney.setText("");
          
          // Unlike the other wait dialogs, this one is cancelable. The key listener still clears
          // threadId, so the query result is dropped once the dialog is left.
          WaitDialog = ProgressDialog.show(Bank_Transfer.this, null, "正在获取数据中...",true, true);
          WaitDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
          {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
              threadId = 0;
              WaitDialog.dismiss();

              return false;
            }
          });
          //启动线程查询银行转账记录并显示结果
          Thread queryBankTransThread = new Thread(new Runnable()
          {
            @Override
            public void run()
            {
              ShowBankRecordInfo();
            }
          });
          threadId = queryBankTransThread.getId();
          queryBankTransThread.start();
        }
    });

  }
}
