/*
 * Turns the XML reply of a server call into values held in static fields of shared info classes,
 * plus a result of 1 for success and 0 otherwise. Analytical picks a handler from the last path
 * segment of the request URL. Each handler parses the text through parseText and copies the root's
 * Code and Msg into WorkInfo.StrCode and WorkInfo.StrMsg. Only when Code is "1" does it read that
 * call's own elements, copying repeated TABLE children row by row into arrays or lists. A
 * malformed reply or a missing element makes the handler return 0 with WorkInfo.StrMsg replaced by
 * a fixed parse-error message, and values written before the failure keep their new content.
 * Because every result lives in static fields, each reply overwrites what the previous reply of
 * the same kind stored.
 */
package com.drataro.xml;

import android.util.Log;

import com.drataro.global.LoginInfo;
import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.OpenFundAccInfo;
import com.drataro.global.QueryAccCurrDetailInfo;
import com.drataro.global.QueryAccountDoorInfo;
import com.drataro.global.QueryBankTransInfo;
import com.drataro.global.QueryCardInfo;
import com.drataro.global.QueryCheckResultInfo;
import com.drataro.global.QueryDetailInfo;
import com.drataro.global.QueryEventRecordInfo;
import com.drataro.global.QueryFundAccInfo;
import com.drataro.global.QuerySummarizeInfo;
import com.drataro.global.WorkInfo;
import com.drataro.zytk.QueryEventRecord;

import java.io.StringReader;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class XmlData {
	/**
	 * Routes a reply to the handler named by the URL and returns that handler's 1 or 0. A title
	 * that matches none of the branches returns 0 without parsing anything and without touching
	 * WorkInfo. A null URL throws NullPointerException out of this method, because nothing here
	 * catches it.
	 */
	public static int Analytical(String v_strXML1, String Str_Url) {
		int iResult = 0;
		// For example, "svc/QueryDetail.aspx" splits into "svc" and "QueryDetail.aspx", and the
		// last element is taken. String.split drops trailing empty strings, so "svc/LogIn/" still
		// ends in "LogIn".
		String []StrTemp = Str_Url.split("/");
		// the interface name is the last path segment of the URL without its extension
		String []StrTemp1 = StrTemp[StrTemp.length-1].split("\\.");
		// Only the text before the first dot counts: "LogIn.aspx" and "LogIn.old.aspx" both give
		// "LogIn". A segment with no dot is used whole.
		String Title = StrTemp1[0];
		System.out.println("title = "+Title);
		// Comparisons are exact and case-sensitive, so "login.aspx" matches no branch and the
		// result stays 0.
		if (Title.equals("LogIn")) {
			iResult = LoginInfoAnaly(v_strXML1);
		} else if (Title.equals("CheckPassword")) {
			iResult = CheckPasswordInfoAnaly(v_strXML1);
		} else if (Title.equals("CardTransfer")) {
			iResult = CardTransferInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryMutiAcc")) {
			iResult = MutiAccQueryInfoAnaly(v_strXML1);
		} else if (Title.equals("BankTransfer")) {
			iResult = BankTransferInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryBankTrans")) {
			iResult = QueryBankTransInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryFundAcc")) {
			iResult = QueryFundAccInfoAnaly(v_strXML1);
		} else if (Title.equals("OpenFundAcc")) {
			iResult = OpenFundAccInfoAnaly(v_strXML1);
		} else if (Title.equals("SetFundAcc")) {
			iResult = SetFundAccInfoAnaly(v_strXML1);
		} else if (Title.equals("ReportLost")) {
			iResult = LostCardInfoAnaly(v_strXML1);
		} else if (Title.equals("ModifyPassword")) {
			iResult = ModifyPasswrdInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryCardInfo")) {
			iResult = QueryCardInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryDetail")) {
			iResult = QueryDetailInfoAnaly(v_strXML1);
		} else if (Title.equals("QuerySummarize")) {
			iResult = QuerySummarizeInfoAnaly(v_strXML1);
		} else if (Title.equals("UpdateApk")) {
			iResult = UpdateApkInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryEventRecord")) {
			iResult = QueryEventRecordInfoAnaly(v_strXML1);
		} else if (Title.equals("QueryCheckResult")) {
			iResult = QueryCheckResultInfoAnaly(v_strXML1);
		} else if (Title.equals("ExchangeAccMon")) {
			iResult = exchangeAccMon(v_strXML1);
		} else if (Title.equals("QueryAccountDoor")) {
			iResult = queryAccountDoor(v_strXML1);
		} else if (Title.equals("AccMonDeal")) {
			iResult = accMonDeal(v_strXML1);
		}else if (Title.equals("GetRandmonNum")){
			iResult = getRandomInfoAnaly(v_strXML1);
		}else if (Title.equals("GetMaxRecID")){
			iResult = getMaxRecIDAnaly(v_strXML1);
		}else if (Title.equals("VerifyRandomNum")){
			iResult = verifyRandomNumAnaly(v_strXML1);
		}else if (Title.equals("QueryAccCurrDetail")){
			iResult = queryAccCurrDetailAnaly(v_strXML1);
		}else if (Title.equals("OpenDoorApply")){
			iResult = openDoorApplyAnaly(v_strXML1);
		}
		return iResult;
	}

	/**
	 * Handles the LogIn reply. On Code "1" it fills six LoginInfo fields and returns 1. The AccNum
	 * stored here is what MutiAccQueryInfoAnaly later compares each account row against.
	 */
	private static int LoginInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
		try
        {
            // Only DocumentException is caught here. A null reply makes the StringReader in
            // parseText throw NullPointerException, which leaves through Analytical to its caller.
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("LoginInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	// Returning here leaves WorkInfo.StrCode holding the code of whatever reply was parsed
        	// before. Only StrMsg tells the caller that this parse failed.
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	// dom4j's element returns null when there is no such child, so a reply without
	        	// Code or Msg throws NullPointerException on getTextTrim and lands in the catch
	        	// below.
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		// getTextTrim strips surrounding whitespace, so a Code written as " 1 " also
	    		// counts as success.
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// The fields are written one after another. If AgentID is missing, AccNum
	    			// through CustomerID already hold the new reply's values, yet the method
	    			// returns 0.
	    			LoginInfo.AccNum = root.element("AccNum").getTextTrim();
	    			LoginInfo.AccName = root.element("AccName").getTextTrim();
	    			LoginInfo.UnLostState = root.element("UnLostState").getTextTrim();
	    			LoginInfo.BankTransState = root.element("BankTransState").getTextTrim();
	    			LoginInfo.CustomerID = root.element("CustomerID").getTextTrim();
	    			LoginInfo.AgentID = root.element("AgentID").getTextTrim();
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("LoginInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the CheckPassword reply. Only Code and Msg are read, and Code "1" maps to 1.
	 */
	private static int CheckPasswordInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("CheckPasswordInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("CheckPasswordInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the CardTransfer reply. It reads just the status pair, and any code other than "1",
	 * including an empty one, returns 0 with the server's Msg kept in WorkInfo.StrMsg.
	 */
	private static int CardTransferInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("CardTransferInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("CardTransferInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryMutiAcc reply. It stores one entry per TABLE row in the parallel
	 * MutiAccQueryInfo arrays, counts active and inactive accounts, and sets the bind and status
	 * flags of the logged-in account.
	 */
	private static int MutiAccQueryInfoAnaly(String v_strXML1) {
		int iResult = 0;
		int iEffectCount = 0;
		int LossCount = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("MutiAccQueryInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    			try {

	    				  // elements("TABLE") returns only direct children of the root named
	    				  // TABLE. With none, every count below ends at 0, and iBindState and
	    				  // iLoginAccStatus keep their earlier values because no row matches.
	    				  List ListTABLE = root.elements("TABLE");
	
	    				  // AccNumCount is set to the full row count before any row is stored. If
	    				  // a row is missing an element, or there are more rows than the arrays
	    				  // hold, the loop stops early and the method returns 0 with a parse error.
	    				  MutiAccQueryInfo.AccNumCount = ListTABLE.size();
			    			// 循环取得每个节点的值
			    			for (int i1=0;i1 < ListTABLE.size(); i1++) {
			    				Element TABLE =(Element) ListTABLE.get(i1);
			    				// Row i1 goes to index i1 of each array, so one account's values
			    				// stay at the same index across AccNum, AccName, AccType,
			    				// AccClass, AccStatus, BankCard and BankName.
			    				MutiAccQueryInfo.AccNum[i1] = TABLE.element("AccNum").getTextTrim();
			    				MutiAccQueryInfo.AccName[i1] = TABLE.element("AccName").getTextTrim();
			    				MutiAccQueryInfo.AccType[i1] = TABLE.element("AccType").getTextTrim();
			    				MutiAccQueryInfo.AccClass[i1] = TABLE.element("AccClass").getTextTrim();
			    				MutiAccQueryInfo.AccStatus[i1] = TABLE.element("AccStatus").getTextTrim();
			    				MutiAccQueryInfo.BankCard[i1] = TABLE.element("BankCard").getTextTrim();
			    				MutiAccQueryInfo.BankName[i1] = TABLE.element("BankName").getTextTrim();
			    				// Only the exact status "1" counts as effective, and any other
			    				// text counts as lost. Statuses "1", "2", "1" give
			    				// EffectAccNumCount 2 and LossAccNumCount 1.
			    				if(MutiAccQueryInfo.AccStatus[i1].equals("1"))
			    				{
			    					iEffectCount++;
			    				}
			    				else
			    				{
			    					LossCount++;
			    				}
			    				// LoginInfo.AccNum has to be set already, by an earlier LogIn
			    				// reply. If it is null, equals throws here and the method
			    				// returns 0.
			    				if(LoginInfo.AccNum.equals(MutiAccQueryInfo.AccNum[i1]))
			    				{
			    					// An empty card number, "0" or "-1" all mean no bank card is
			    					// bound and give iBindState 0. Any other text gives 1. If
			    					// several rows carry the login account number, the last one
			    					// decides.
			    					if(MutiAccQueryInfo.BankCard[i1].equals("") || MutiAccQueryInfo.BankCard[i1].equals("0") || MutiAccQueryInfo.BankCard[i1].equals("-1"))
			    					{
			    						WorkInfo.iBindState = 0;
			    					}
			    					else
			    					{
			    						WorkInfo.iBindState = 1;
			    					}
			    					// iLoginAccStatus follows the same "1"-only rule as the
			    					// effective count, but only for the row that matches
			    					// LoginInfo.AccNum.
			    					if(MutiAccQueryInfo.AccStatus[i1].equals("1"))
			    					{
			    						WorkInfo.iLoginAccStatus = 1;
			    					}
			    					else
			    					{
			    						WorkInfo.iLoginAccStatus = 0;
			    					}
			    				}
			    			}
			    				
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				iResult = 0;
		    				// iResult is already back to 0 before the rethrow. The outer catch
		    				// then logs the error and replaces the server's Msg with the
		    				// parse-error text.
		    				throw e;
		    			}
		    			// These totals are written only when every row was read.
		    			MutiAccQueryInfo.EffectAccNumCount = iEffectCount;
		    			MutiAccQueryInfo.LossAccNumCount = LossCount;
	    			}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("MutiAccQueryInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the BankTransfer reply. Only Code and Msg are read, and no transfer data is stored.
	 */
	private static int BankTransferInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("BankTransferInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("BankTransferInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryBankTrans reply. It rebuilds five parallel lists of bank transfer records
	 * from the TABLE rows.
	 */
	private static int QueryBankTransInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
           
            // Unlike most handlers here, this path prints the stack trace but writes no Log.e
            // entry.
            e.printStackTrace();
           
            WorkInfo.StrMsg = "解析报文出错";
            return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		
	    		// The lists are emptied for any reply that carries Code and Msg, including one
	    		// with a failure code. BankRecordCount is set only on Code "1", so after a failure
	    		// reply it keeps the earlier count while the lists are empty.
	    		QueryBankTransInfo.BankCardNum.clear();
	    		QueryBankTransInfo.MonTrans.clear();
	    		QueryBankTransInfo.ApplyTime.clear();
	    		QueryBankTransInfo.TransTime.clear();
	    		QueryBankTransInfo.DealFlag.clear();
	    		
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    			try {

	    				  List ListTABLE = root.elements("TABLE");

	    				  // BankRecordCount is the full row count. A row missing one of the five
	    				  // elements ends the loop and the method returns 0 with a parse error.
	    				  QueryBankTransInfo.BankRecordCount = ListTABLE.size();
			    			// 循环取得每个节点的值
			    			for (int i1=0;i1 < ListTABLE.size(); i1++) {
			    				Element TABLE =(Element) ListTABLE.get(i1);
		    					// Each row appends one value to each of the five lists, so they
		    					// line up by index only when the method returns 1. A row that
		    					// fails partway can leave them of different lengths.
		    					QueryBankTransInfo.BankCardNum.add(TABLE.element("BankCardNum").getTextTrim());
			    				QueryBankTransInfo.MonTrans.add(TABLE.element("MonTrans").getTextTrim());
			    				QueryBankTransInfo.ApplyTime.add(TABLE.element("ApplyTime").getTextTrim());
			    				QueryBankTransInfo.TransTime.add(TABLE.element("TransTime").getTextTrim());
			    				QueryBankTransInfo.DealFlag.add(TABLE.element("DealFlag").getTextTrim());
			    			}
		    			
						
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    				iResult = 0;
		    				throw e;
		    			}
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("QueryBankTransInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryFundAcc reply. On Code "1" it stores the three text fields AutoTrans,
	 * Thresholds and MoneyTrans in QueryFundAccInfo.
	 */
	private static int QueryFundAccInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("QueryFundAccInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// The fields are read in order. A missing Thresholds leaves the new AutoTrans
	    			// in place and makes the method return 0.
	    			QueryFundAccInfo.AutoTrans = root.element("AutoTrans").getTextTrim();
	    			QueryFundAccInfo.Thresholds = root.element("Thresholds").getTextTrim();
	    			QueryFundAccInfo.MoneyTrans = root.element("MoneyTrans").getTextTrim();
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("QueryFundAccInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the OpenFundAcc reply. On Code "1" it stores the account number and the two password
	 * texts from the reply in OpenFundAccInfo.
	 */
	private static int OpenFundAccInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("OpenFundAccInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// All three elements are required for a result of 1. Fields read before a
	    			// missing one keep the new values.
	    			OpenFundAccInfo.FundAccNum = root.element("FundAccNum").getTextTrim();
	    			OpenFundAccInfo.FundQueryPsw = root.element("FundQueryPsw").getTextTrim();
	    			OpenFundAccInfo.FundPaymentPsw = root.element("FundPaymentPsw").getTextTrim();
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("OpenFundAccInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the SetFundAcc reply. It is status only: Code and Msg go to WorkInfo, and Code "1"
	 * gives 1.
	 */
	private static int SetFundAccInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("SetFundAccInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("SetFundAccInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the reply that Analytical routes for the title "ReportLost". It reads only the
	 * status pair.
	 */
	private static int LostCardInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("LostCardInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("LostCardInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the ModifyPassword reply. It reads only the status pair and returns 1 for Code "1".
	 */
	private static int ModifyPasswrdInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("ModifyPasswrdInfoAnaly","XmlData_Error");
            
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("ModifyPasswrdInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryCardInfo reply. It stores ten account fields from the root, then one wallet
	 * per TABLE row in the parallel EWalletNum, MonDBCurr and MoneyTemp arrays.
	 */
	private static int QueryCardInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("QueryCardInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// All ten root elements must be present before the wallet rows are read. The
	    			// first missing one stops the method with a result of 0.
	    			QueryCardInfo.AccNum = root.element("AccNum").getTextTrim();
	    			QueryCardInfo.AccName = root.element("AccName").getTextTrim();
	    			QueryCardInfo.AccStatus = root.element("AccStatus").getTextTrim();
	    			QueryCardInfo.AccType = root.element("AccType").getTextTrim();
	    			QueryCardInfo.AccClass = root.element("AccClass").getTextTrim();
	    			QueryCardInfo.PerCode = root.element("PerCode").getTextTrim();
	    			QueryCardInfo.ClsName = root.element("ClsName").getTextTrim();
	    			QueryCardInfo.DepName = root.element("DepName").getTextTrim();
	    			QueryCardInfo.MobileCode = root.element("MobileCode").getTextTrim();
	    			QueryCardInfo.CertCode = root.element("CertCode").getTextTrim();
	    			try {
	
	    				  List ListTABLE = root.elements("TABLE");
	
	    				  // EWalletCount is the full row count. Any failure in the wallet rows
	    				  // returns 0 with a parse error; the account fields set above keep their
	    				  // new values.
	    				  QueryCardInfo.EWalletCount = ListTABLE.size();
	    				  
			    			for (int i=0;i < ListTABLE.size(); i++) {
			    				Element TABLE =(Element) ListTABLE.get(i);
			    				// Wallet i is written to index i of the three arrays. More rows
			    				// than the arrays hold throws ArrayIndexOutOfBoundsException,
			    				// which ends in a result of 0.
			    				QueryCardInfo.EWalletNum[i] = TABLE.element("EWalletNum").getTextTrim();
			    				QueryCardInfo.MonDBCurr[i] = TABLE.element("MonDBCurr").getTextTrim();
			    				QueryCardInfo.MoneyTemp[i] = TABLE.element("MoneyTemp").getTextTrim();
			    			}
	
	    			} catch (Exception e) {
	    				e.printStackTrace();
	    				throw e;
	    			}
	    			// The result becomes 1 only after every wallet row has been copied.
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("QueryCardInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryDetail reply. It stores AllRecSum as text, then copies eight values from
	 * each TABLE row into parallel QueryDetailInfo arrays.
	 */
	private static int QueryDetailInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("QueryDetailInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// AllRecSum is kept as the server's text and is not parsed. It is separate
	    			// from CurrentRecSumCount, which counts the TABLE rows in this reply.
	    			QueryDetailInfo.AllRecSum = root.element("AllRecSum").getTextTrim();
	    				try {
	        				  List ListTABLE = root.elements("TABLE");
	        				  // The count is set before the loop. A failing row returns 0 with a
	        				  // parse error.
	        				  QueryDetailInfo.CurrentRecSumCount = ListTABLE.size();
	        				  
	    			    	for (int i=0;i < ListTABLE.size(); i++) {
	    			    	Element TABLE =(Element) ListTABLE.get(i);
	    			    	// Row i goes to index i in all eight arrays. Rows beyond the arrays'
	    			    	// length, or a row lacking any of the eight elements, make the method
	    			    	// return 0.
	    			    	QueryDetailInfo.EWalletNum[i] = TABLE.element("EWalletNum").getTextTrim();
	    			    	QueryDetailInfo.FeeName[i] = TABLE.element("FeeName").getTextTrim();
	    			    	QueryDetailInfo.DealTime[i] = TABLE.element("DealTime").getTextTrim();
	    			    	QueryDetailInfo.MonDeal[i] = TABLE.element("MonDeal").getTextTrim();
	    			    	QueryDetailInfo.MonCard[i] = TABLE.element("MonCard").getTextTrim();
	    			    	QueryDetailInfo.DealerName[i] = TABLE.element("DealerName").getTextTrim();
	    			    	QueryDetailInfo.ConcessionsMon[i] = TABLE.element("ConcessionsMon").getTextTrim();
	    			    	QueryDetailInfo.FeeHandling[i] = TABLE.element("FeeHandling").getTextTrim();
	    			    	}
	    					
	    			 } catch (Exception e) {
	    				e.printStackTrace();
	    				throw e;
	    			 }
	    				iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("QueryDetailInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QuerySummarize reply. It copies FeeName, MonSum and ConcessionsMonSum from each
	 * TABLE row into parallel arrays of QuerySummarizeInfo.
	 */
	private static int QuerySummarizeInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("QuerySummarizeInfoAnaly","XmlData_Error");
            // This parse-failure text differs from the one the other handlers use.
            WorkInfo.StrMsg = "解析整体报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			try {
	    				  List ListTABLE = root.elements("TABLE");
	    				  // The count is set before the rows are stored. A row missing an
	    				  // element or overflowing the arrays returns 0 with a parse error.
	    				  QuerySummarizeInfo.CurrentSumCount = ListTABLE.size();
	    			    
	    				// 循环取得每个节点的值
	    				  for (int i = 0; i < ListTABLE.size(); i++) {
	    				  Element TABLE =(Element) ListTABLE.get(i);
	    				  // Row i fills index i of the three arrays. Entries past CurrentSumCount
	    				  // are not cleared and may still hold values from an earlier, longer
	    				  // reply.
	    				  QuerySummarizeInfo.FeeName[i] = TABLE.element("FeeName").getTextTrim();
	    				  QuerySummarizeInfo.MonSum[i] = TABLE.element("MonSum").getTextTrim();
	    				  QuerySummarizeInfo.ConcessionsMonSum[i] = TABLE.element("ConcessionsMonSum").getTextTrim();
	    				  }
	    					
	    			 } catch (Exception e) {
	    				e.printStackTrace();
	    				throw e;
	    			 }
					 
					 iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("QuerySummarizeInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the UpdateApk reply. On Code "1" it stores the server's VersionName text in
	 * WorkInfo.ServerVersionName.
	 */
	private static int UpdateApkInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
            Log.e("UpdateApkInfoAnaly","XmlData_Error");
            WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// Only the text is stored here, and no version comparison is made in this
	    			// method.
	    			WorkInfo.ServerVersionName = root.element("VersionName").getTextTrim();
	    			iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			Log.e("UpdateApkInfoAnaly","XmlData_Error1");
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryEventRecord reply. It rebuilds the paired time and place lists of
	 * card-swipe records and the record counts in QueryEventRecordInfo.
	 */
	private static int QueryEventRecordInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析整体报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// The lists are cleared only after Code is "1". A failure reply leaves the
	    			// previous records and tableCount as they were.
	    			QueryEventRecordInfo.swingCardTime.clear();
	    			QueryEventRecordInfo.swingCardPlace.clear();
	
	    			try {
	    				  List ListTABLE = root.elements("TABLE");
	    				  QueryEventRecordInfo.tableCount = ListTABLE.size();
	    				  // totalCount is updated only when the reply has no rows. A non-numeric
	    				  // AllRecSum, or a row missing an element, returns 0 with a parse error.
	    				  if(QueryEventRecordInfo.tableCount == 0){
	    					  // An AllRecSum of "37" gives totalCount 37, and getTextTrim lets "
	    					  // 37 " parse too. An empty or non-numeric value throws
	    					  // NumberFormatException, which is caught below and gives a result of
	    					  // 0.
	    					  QueryEventRecordInfo.totalCount = Integer.parseInt(root.element("AllRecSum").getTextTrim());
	    					  
	    				  }
	    			    
	    				// 循环取得每个节点的值
	    				  for (int i = 0; i < ListTABLE.size(); i++) {
	    				  Element TABLE =(Element) ListTABLE.get(i);
	    				  // DateTime and Where from the same row are appended together, so index i
	    				  // of swingCardTime and swingCardPlace describe one record.
	    				  QueryEventRecordInfo.swingCardTime.add(TABLE.element("DateTime").getTextTrim());
	    				  QueryEventRecordInfo.swingCardPlace.add(TABLE.element("Where").getTextTrim());
	    				  }
	    					
	    			 } catch (Exception e) {
	    				e.printStackTrace();
	    				throw e;
	    			 }
					 
					 iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryCheckResult reply. A static flag in QueryEventRecord decides whether only a
	 * total is read or the full set of sums and attendance rows.
	 */
	private static int QueryCheckResultInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document doc = null;
        try
        {
            doc = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        
        // All twelve row lists are cleared as soon as the text parses, before Code is read. A
        // failure reply or one missing Code therefore still leaves them empty.
        QueryCheckResultInfo.BS.clear();
		QueryCheckResultInfo.DATE.clear();
		QueryCheckResultInfo.KQTY.clear();
		QueryCheckResultInfo.KQSTA.clear();
		QueryCheckResultInfo.SHT.clear();
		
		QueryCheckResultInfo.HM.clear();
		QueryCheckResultInfo.GM.clear();
		QueryCheckResultInfo.TM.clear();
		QueryCheckResultInfo.NM.clear();
		
		QueryCheckResultInfo.QM.clear();
		QueryCheckResultInfo.LM.clear();
		QueryCheckResultInfo.MM.clear();
		
        Element root = doc.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// When isQueryTotalResult is true, only AllRecSum is read, the row lists stay
	    			// empty and currentCount keeps its earlier value.
	    			if(!QueryEventRecord.isQueryTotalResult){
	    				// The seven summary values are read before any row. A missing one stops
	    				// the method with a result of 0 and leaves the lists empty.
	    				QueryCheckResultInfo.SHM = root.element("SHM").getTextTrim();
	   					QueryCheckResultInfo.SGM = root.element("SGM").getTextTrim();
	   					QueryCheckResultInfo.STM = root.element("STM").getTextTrim();
	   					QueryCheckResultInfo.SNM = root.element("SNM").getTextTrim();
	   					
	   					QueryCheckResultInfo.SQM = root.element("SQM").getTextTrim();
	   					QueryCheckResultInfo.SLM = root.element("SLM").getTextTrim();
	   					QueryCheckResultInfo.SMM = root.element("SMM").getTextTrim();
	   					
	   					List ListTABLE = root.elements("TABLE");
	   					// AllRecSum is read only when the reply has no rows, so with rows present
	   					// it keeps the value from an earlier reply.
	   					if(ListTABLE.size() == 0){
	   						QueryCheckResultInfo.AllRecSum = root.element("AllRecSum").getTextTrim();
	   					}
	   					
	   					QueryCheckResultInfo.currentCount = ListTABLE.size();
	   					
	   					for (int i = 0; i < ListTABLE.size(); i++) {
	   					Element TABLE =(Element) ListTABLE.get(i);
		   				// Each row must carry all twelve elements, one for each list, and appends
		   				// one value to each list. The lists line up by index only when the method
		   				// returns 1.
		   				QueryCheckResultInfo.BS.add(TABLE.element("BS").getTextTrim());
		   				QueryCheckResultInfo.DATE.add(TABLE.element("DATE").getTextTrim());
		   				QueryCheckResultInfo.KQTY.add(TABLE.element("KQTY").getTextTrim());
		   				QueryCheckResultInfo.KQSTA.add(TABLE.element("KQSTA").getTextTrim());
		   				QueryCheckResultInfo.SHT.add(TABLE.element("SHT").getTextTrim());
		   				
		   				QueryCheckResultInfo.HM.add(TABLE.element("HM").getTextTrim());
		   				QueryCheckResultInfo.GM.add(TABLE.element("GM").getTextTrim());
		   				QueryCheckResultInfo.TM.add(TABLE.element("TM").getTextTrim());
		   				QueryCheckResultInfo.NM.add(TABLE.element("NM").getTextTrim());
		   				   
		   				QueryCheckResultInfo.QM.add(TABLE.element("QM").getTextTrim());
		   				QueryCheckResultInfo.LM.add(TABLE.element("LM").getTextTrim());
		   				QueryCheckResultInfo.MM.add(TABLE.element("MM").getTextTrim());
		   				   
	   					}
	   				 
	    			}else{
	    				// This branch requires AllRecSum; without it the method returns 0.
	    				QueryCheckResultInfo.AllRecSum = root.element("AllRecSum").getTextTrim();
	    			}
	    			
					iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the reply routed for "GetRandmonNum". On Code "1" it stores the RandomNum text in
	 * WorkInfo.RandomNum.
	 */
	private static int getRandomInfoAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// RandomNum is required for success. If it is missing, WorkInfo.StrCode still
	    			// reads "1" while the method returns 0.
	    			WorkInfo.RandomNum = root.element("RandomNum").getTextTrim();
					iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the AccMonDeal reply. It is status only, and only Code "1" maps to 1.
	 */
	private static int accMonDeal(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
					iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}

	/**
	 * Handles the ExchangeAccMon reply. Like accMonDeal, it reads only Code and Msg.
	 */
	private static int exchangeAccMon(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
					iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	
	/**
	 * Handles the QueryAccountDoor reply. It rebuilds four parallel lists of doors, one entry per
	 * TABLE row, in QueryAccountDoorInfo.
	 */
	private static int queryAccountDoor(String v_strXML1) {
		int iResult = 0;
		Document doc = null;
        try
        {
            doc = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
			// The four lists are emptied right after a successful parse, before Code is checked. A
			// failure reply clears them but keeps the earlier currentCount.
			QueryAccountDoorInfo.DeviceNum.clear();
			QueryAccountDoorInfo.DoorID.clear();
			QueryAccountDoorInfo.DoorName.clear();
			QueryAccountDoorInfo.UsualPeriod.clear();
			
			Element root = doc.getRootElement();
    		try {
	    		WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
		    		List ListTABLE = root.elements("TABLE");
		    		QueryAccountDoorInfo.currentCount = ListTABLE.size();
		    		// AllRecSum is required only when there are no rows. With rows present it is
		    		// not read and keeps its earlier value.
		    		if(QueryAccountDoorInfo.currentCount == 0){
		    			QueryAccountDoorInfo.AllRecSum = root.element("AllRecSum").getTextTrim();
		    		}
		    		for (int j = 0; j < ListTABLE.size(); j++) {
		    			Element TABLE = (Element) ListTABLE.get(j);
		    			// Each row appends DeviceNum, DoorID, DoorName and UsualPeriod together,
		    			// so index j in all four lists describes one door when the method returns
		    			// 1.
		    			QueryAccountDoorInfo.DeviceNum.add(TABLE.element("DeviceNum").getTextTrim());
		    			QueryAccountDoorInfo.DoorID.add(TABLE.element("DoorID").getTextTrim());
		    			QueryAccountDoorInfo.DoorName.add(TABLE.element("DoorName").getTextTrim());
		    			QueryAccountDoorInfo.UsualPeriod.add(TABLE.element("UsualPeriod").getTextTrim());
		    		}
		    		
		    		iResult = 1;
	    		}
	    		
        	}catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
        	}
        	
    	return iResult;
	
}
	/**
	 * Handles the VerifyRandomNum reply. It is status only: Code "1" gives 1, and no other value
	 * is stored.
	 */
	private static int verifyRandomNumAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
					iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the GetMaxRecID reply. On Code "1" it stores MaxRecID as text in
	 * WorkInfo.currentMaxRecId, without converting it to a number.
	 */
	private static int getMaxRecIDAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
		    		WorkInfo.currentMaxRecId = root.element("MaxRecID").getTextTrim();
					iResult = 1;
	    		}
        	}
        	catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
			}
			return iResult;
	}
	/**
	 * Handles the QueryAccCurrDetail reply. On Code "1" it stores the single record's RecID,
	 * AccName, DealTime and MonDeal in QueryAccCurrDetailInfo.
	 */
	private static int queryAccCurrDetailAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			// These are plain root elements, not TABLE rows, so only one record is kept
	    			// per reply.
	    			QueryAccCurrDetailInfo.RecID = root.element("RecID").getTextTrim();
	    			QueryAccCurrDetailInfo.AccName = root.element("AccName").getTextTrim();
	    			QueryAccCurrDetailInfo.DealTime = root.element("DealTime").getTextTrim();
	    			QueryAccCurrDetailInfo.MonDeal = root.element("MonDeal").getTextTrim();
	    			iResult = 1;
	    		}
        	}catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
        	}
			return iResult;
	}
	/**
	 * Handles the OpenDoorApply reply. On Code "1" it stores the PassWord element's text in
	 * WorkInfo.openDoorPassword.
	 */
	private static int openDoorApplyAnaly(String v_strXML1) {
		int iResult = 0;
		Document document = null;
        try
        {
            document = parseText(v_strXML1);
        }
        catch (DocumentException e)
        {
            e.printStackTrace();
			WorkInfo.StrMsg = "解析报文出错";
        	return iResult;
        }
        Element root = document.getRootElement();
        try {
	        	WorkInfo.StrCode= root.element("Code").getTextTrim();
	    		WorkInfo.StrMsg= root.element("Msg").getTextTrim();
	    		if(WorkInfo.StrCode.equals("1"))
	    		{
	    			WorkInfo.openDoorPassword = root.element("PassWord").getTextTrim();
	    			iResult = 1;
	    		}
        	}catch (Exception e) {
        		e.printStackTrace();
    			WorkInfo.StrMsg = "解析报文出错";
        	}
			return iResult;
	}
	// parses a server response with DOCTYPE declarations and external entities turned off
	private static Document parseText(String text) throws DocumentException {
		// A new reader is built for every call, so no parser state is shared between replies.
		SAXReader reader = new SAXReader();
		// Each feature has its own try block, so a parser that rejects one of them still gets the
		// other two set.
		try {
			// Where the parser supports this feature, a reply with any DOCTYPE fails with
			// DocumentException, and the calling handler returns 0 with the parse-error message.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (SAXException e) {
			// the platform parser may not support this feature
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
			// the platform parser may not support this feature
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the platform parser may not support this feature
		}
		// Malformed XML raises DocumentException for the handler to catch. A null text throws
		// NullPointerException from the StringReader constructor instead.
		return reader.read(new StringReader(text));
	}
}
