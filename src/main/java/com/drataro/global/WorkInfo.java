/*
 * App-wide settings and session state kept as static fields, plus helpers. determineCardStatus
 * reads LoginInfo.AccStatus and toasts a message for blocked cards. getCurrentTime builds a
 * compact timestamp, and getFormatedTime slices such a timestamp into readable date and time text.
 * HttpDataCom writes its failure message into StrMsg.
 */
package com.drataro.global;

import android.content.Context;
import android.widget.Toast;

import java.util.Date;

public class WorkInfo
{
    public final static boolean DEBUG = true;
    /**
     * DEBUG && false is always false, so these four level flags stay off whatever value DEBUG
     * holds.
     */
    public final static boolean VERBOSE = DEBUG && false;
    public final static boolean INFO = DEBUG && false;
    public final static boolean WARNING = DEBUG && false;
    public final static boolean ERROR = DEBUG && false;
    public static final int ITEM_PER_PAGE = 5;
    
    /**
     * Null until assigned; HttpDataCom takes its URL as a parameter and does not read this field.
     */
    public static String ServerHttpAddress = null;
    public static String VerCode = "";
    public static String LocalVersionName = "";
    public static String ServerVersionName = "";
    public static String NAME = "name";
    /**
     * HttpDataCom stores its network-failure message here when a request fails, so callers can
     * show it.
     */
    public static String StrMsg = "";
    public static String StrCode = "";
    public static String RandomNum = "";
    public static String openDoorPassword = "";
    
    public static int LoginType = 1;
    public static int SaveIDState = 0;
    public static int TPWDCheckState = 0;
    public static String TradePassword = "";
    public static String QueryPassword = "";
    
    public static int iOpenFundAccState = 0;
    public static String FundAccNum = "";
    public static String AutoTrans = "";
    public static String Thresholds = "";
    public static String MoneyTrans = "";
    public static String currentMaxRecId = "";
    public static int iBindState = 0;
    public static int iLoginAccStatus = 0; // 登录时帐号状态
    public static int iServerSetType = 0;
    
    public static boolean isNeedFinish = false;
    public static boolean isQueryMutiAccSucess = false;
    
    /**
     * Returns 1 when LoginInfo.AccStatus is 1. For statuses 0, -1, 2, 3 and 4 it shows a short
     * toast and returns 0, and for any other value it returns -1 with no message. Example:
     * AccStatus 2 shows the reported-lost toast and returns 0.
     */
    public static int determineCardStatus(Context v_Context)
    {
        // Starts at 1, so a status of 1 skips every branch and comes back unchanged.
        int iResult = 1;
        if (LoginInfo.AccStatus != 1)
        {
            if(LoginInfo.AccStatus == 0) // 0-撤户
            {
                Toast.makeText(v_Context, "该卡已撤户", Toast.LENGTH_SHORT).show();
                iResult = 0;
            }
            else if(LoginInfo.AccStatus == -1) // -1-预开户
            {
                Toast.makeText(v_Context, "该卡是预开户卡", Toast.LENGTH_SHORT).show();
                iResult = 0;
            }
            else if(LoginInfo.AccStatus == 2) // 2-已挂失
            {
                Toast.makeText(v_Context, "该卡已挂失", Toast.LENGTH_SHORT).show();
                iResult = 0;
            }
            else if(LoginInfo.AccStatus == 3) // 3-已冻结
            {
                Toast.makeText(v_Context, "该卡已冻结", Toast.LENGTH_SHORT).show();
                iResult = 0;
            }
            else if(LoginInfo.AccStatus == 4) // 4-预撤户
            {
                Toast.makeText(v_Context, "该卡是预撤户卡", Toast.LENGTH_SHORT).show();
                iResult = 0;
            }
            else // 其它
            {
                // An unknown status code gets no toast, and the caller sees -1 instead of 0, so it
                // can tell this case apart from the known refusals.
                iResult = -1;
            }
        }
        
        return iResult;
    }
    
    /**
     * Builds a local timestamp in yyyyMMddHHmmss form. Month, day, hour, minute and second are
     * zero-padded to two digits, so a four-digit year gives 14 characters.
     */
    public static String getCurrentTime()
    {
        Date date = new Date();
        // Each %t specifier uses its own argument, so the same Date is passed six times and all
        // fields come from one instant.
        String strCurrentTimeString = String.format("%tY%tm%td%tH%tM%tS", date, date, date, date, date, date);
        return strCurrentTimeString;
    }
    
    /**
     * @param v_InString
     * @param v_Command
     *            0-转化日期 1-转化时间 其它-转化日期时间
     * @return
     */
    public static String getFormatedTime(String v_InString, int v_Command)
    {
        // Cuts a yyyyMMddHHmmss string such as getCurrentTime's output. Command 0 formats
        // characters 0-8 as a date, 1 formats characters 8-14 as a time, and any other value joins
        // both with a space. Example: "12345678901234" gives "1234-56-78" with 0 and "90:12:34"
        // with 1.
        String strOutputDateTimeString = null;
        // For command 0, input shorter than 8 characters makes substring throw
        // StringIndexOutOfBoundsException; the other commands need 14 characters. A null input
        // throws NullPointerException.
        if (v_Command == 0)
        {
            // subSequence returns a CharSequence, and concatenating it with a String gives the
            // same text substring would.
            strOutputDateTimeString = v_InString.subSequence(0, 4) + "-" + v_InString.substring(4, 6) + "-" + v_InString.substring(6, 8);
        }
        else if (v_Command == 1)
        {
            strOutputDateTimeString = v_InString.substring(8, 10) + ":" + v_InString.substring(10, 12) + ":" + v_InString.substring(12, 14);
        }
        else
        {
            strOutputDateTimeString = v_InString.subSequence(0, 4) + "-" + v_InString.substring(4, 6) + "-" + v_InString.substring(6, 8)
                    + " " + v_InString.substring(8, 10) + ":" + v_InString.substring(10, 12) + ":" + v_InString.substring(12, 14);
        }
        return strOutputDateTimeString;
    }
    
}
