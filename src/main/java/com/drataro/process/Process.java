/*
 * Wraps each server request in a static method that follows one pattern: append a fixed .aspx page
 * name to WorkInfo.ServerHttpAddress, have DataMD5 turn the arguments into a request body, and
 * pass both to HttpDataCom.httpDataCom. Each method returns that call's int unchanged. The class
 * keeps no state of its own; the only shared value it writes is WorkInfo.StrMsg, which receives
 * the network-failure message when an IOException is caught. A caught IOException makes the method
 * return 0, so a caller must look at StrMsg to tell a connection failure apart from any 0 that
 * httpDataCom itself returns. Exceptions other than IOException are not caught and reach the
 * caller.
 */
package com.drataro.process;

import android.content.Context;
import android.util.Log;

import com.drataro.global.WorkInfo;
import com.drataro.http.HttpDataCom;
import com.drataro.md5.DataMD5;

import java.io.IOException;

/**
 * Has only static methods and no fields, so concurrent callers share nothing here except
 * WorkInfo.ServerHttpAddress, read on every call, and WorkInfo.StrMsg, written on failure.
 */
public class Process {

	/** 登录 */
	public static int Login(String UseNumber, String Password, int LogType,
			Context context) {
		// The base address is read when the method runs, so a change to WorkInfo.ServerHttpAddress
		// applies to the next request. The page name is appended with no separator, so the base
		// must already end with one.
		String Str_Url = WorkInfo.ServerHttpAddress + "LogIn.aspx";
		String IN_XML = DataMD5.Login(UseNumber, Password, LogType);
		// Stays 0 if the request throws, which makes 0 the failure return value.
		int iResult = 0;
		try {
			// Any IOException raised by the send is handled by the catch below; the result of a
			// successful send is returned without inspection.
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
			System.out.println(Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			// Nothing in this class clears StrMsg after a successful call, so it may still hold
			// this text from an earlier failure.
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		// Returns either the value httpDataCom produced or the initial 0 when the catch ran.
		return iResult;
	}

	/**
	 * @function 核实密码
	 * @param AccNum
	 *            校验此账号密码
	 * @param Password
	 *            账号密码
	 * @return 核实密码结果
	 */
	public static int CheckPassword(String AccNum, String Password) {
		String Str_Url = WorkInfo.ServerHttpAddress + "CheckPassword.aspx";
		// Takes no Context, unlike Login; the account and password go straight to
		// DataMD5.CheckPassword, which builds the body.
		String IN_XML = DataMD5.CheckPassword(AccNum, Password);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 卡片过户
	 * @param OutAccNum
	 *            过出账号（过出卡片归属）
	 * @param OutEWalletNum
	 *            过出电子钱包编号
	 * @param OutEWalletMoney
	 *            过出电子钱包余额
	 * @param InAccNum
	 *            过入账号（过入卡片归属）
	 * @param InEWalletNum
	 *            过入电子钱包编号(实体卡没有)
	 * @param InEWalletMoney
	 *            过入电子钱包余额（实体卡没有）
	 * @param MonTrans
	 *            过户金额
	 * @param LogInAcc
	 *            登录账号
	 * @param Password
	 *            登录密码
	 * @return 过户结果
	 */
	public static int CardTransfer(String OutAccNum, String OutEWalletNum,
			String OutEWalletMoney, String InAccNum, String InEWalletNum,
			String InEWalletMoney, String MonTrans, String LogInAcc,
			String Password) {
		String Str_Url = WorkInfo.ServerHttpAddress + "CardTransfer.aspx";
		// All nine values are strings, passed in the order DataMD5.CardTransfer takes them.
		// Amounts such as MonTrans and the two balances are not parsed or range-checked in this
		// method.
		String IN_XML = DataMD5.CardTransfer(OutAccNum, OutEWalletNum,
				OutEWalletMoney, InAccNum, InEWalletNum, InEWalletMoney,
				MonTrans, LogInAcc, Password);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 一卡通多账号查询
	 * @param AccNum
	 *            账号
	 * @return 多账号信息
	 */
	public static int MutiAccQuery(String AccNum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryMutiAcc.aspx";
		// The single account number is the only input to the request body.
		String IN_XML = DataMD5.MutiAccQuery(AccNum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 银行转账
	 * @param AccNum
	 *            转入账号
	 * @param MonTrans
	 *            转入金额
	 * @param Password
	 *            转入账号密码
	 * @return 银行转账结果
	 */
	public static int BankTransfer(String AccNum, String MonTrans,
			String Password) {
		String Str_Url = WorkInfo.ServerHttpAddress + "BankTransfer.aspx";
		// The amount arrives as a string and is forwarded as is, together with the account and its
		// password.
		String IN_XML = DataMD5.BankTransfer(AccNum, MonTrans, Password);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询银行转账信息
	 * @param AccNum
	 *            查询此账号银行转账信息
	 * @param BeginDate
	 *            查询起始日期
	 * @param EndDate
	 *            查询终止日期
	 * @return 银行转账信息
	 */
	public static int QueryBankTrans(String AccNum, String BeginDate,
			String EndDate) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryBankTrans.aspx";
		// The two dates are forwarded without any format or ordering check, so a BeginDate later
		// than EndDate still produces a request.
		String IN_XML = DataMD5.QueryBankTrans(AccNum, BeginDate, EndDate);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询虚拟一卡通
	 * @param AccNum
	 *            虚拟一卡通帐号
	 * @return 虚拟一卡通信息
	 */
	public static int QueryFundAcc(String AccNum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryFundAcc.aspx";
		String IN_XML = DataMD5.QueryFundAcc(AccNum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 开通虚拟一卡通
	 * @param AccNum
	 *            开通的账号
	 * @param Password
	 *            账号密码
	 * @return 开通结果
	 */
	public static int OpenFundAcc(String AccNum, String Password) {
		String Str_Url = WorkInfo.ServerHttpAddress + "OpenFundAcc.aspx";
		// Sends the account and password to the open page; the return value is whatever
		// httpDataCom reports for it.
		String IN_XML = DataMD5.OpenFundAcc(AccNum, Password);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 设置虚拟一卡通
	 * @param AccNum
	 *            设置的账号
	 * @param AutoTrans
	 *            是否自动转账标志
	 * @param Thresholds
	 *            阈值
	 * @param MoneyTrans
	 *            转出金额
	 * @param LogInAcc
	 *            登录账号
	 * @param Password
	 *            登录密码
	 * @return 设置结果
	 */
	public static int SetFundAcc(String AccNum, String AutoTrans,
			String Thresholds, String MoneyTrans, String LogInAcc,
			String Password) {
		String Str_Url = WorkInfo.ServerHttpAddress + "SetFundAcc.aspx";
		// AutoTrans, Thresholds and MoneyTrans are forwarded as strings. Whether they are
		// consistent with each other is not checked here.
		String IN_XML = DataMD5.SetFundAcc(AccNum, AutoTrans, Thresholds,
				MoneyTrans, LogInAcc, Password);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 挂失、解挂一卡通
	 * @param OptType
	 *            操作类型（解挂/挂失）
	 * @param AccNum
	 *            操作账号
	 * @param LogInAcc
	 *            登录账号
	 * @param Password
	 *            操作账号密码
	 * @return 操作结果
	 */
	public static int ReportLost(String OptType, String AccNum,
			String LogInAcc, String Password) {
		String Str_Url = WorkInfo.ServerHttpAddress + "ReportLost.aspx";
		// Both operation kinds go to the same ReportLost page; only OptType in the body tells them
		// apart.
		String IN_XML = DataMD5.ReportLost(OptType, AccNum, LogInAcc, Password);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 修改密码
	 * @param AccNum
	 *            修改的账号
	 * @param PswType
	 *            密码类型（登录密码/交易密码）
	 * @param OldPassword
	 *            密码旧值
	 * @param NewPassword
	 *            密码新值
	 * @return 密码修改结果
	 */
	public static int ModifyPassword(String AccNum, String PswType,
			String OldPassword, String NewPassword) {
		String Str_Url = WorkInfo.ServerHttpAddress + "ModifyPassword.aspx";
		// One page serves both password kinds; PswType in the body selects which one the old and
		// new values apply to.
		String IN_XML = DataMD5.ModifyPassword(AccNum, PswType, OldPassword,
				NewPassword);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询卡信息
	 * @param AccNum
	 *            所查询实体卡与账号
	 * @return 卡信息结果
	 */
	public static int QueryCardInfo(String AccNum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryCardInfo.aspx";
		String IN_XML = DataMD5.QueryCardInfo(AccNum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询账户明细信息
	 * @param AccNum
	 *            所查询账号
	 * @param BeginDate
	 *            查询起始时间
	 * @param EndDate
	 *            查询终止时间
	 * @param BeginRecNum
	 *            查询起始记录条数
	 * @param EndRecNum
	 *            查询终止记录条数
	 * @param AllRecSum
	 *            数据记录总条数
	 * @return 账户明细结果
	 */
	public static int QueryDetail(String AccNum, String BeginDate,
			String EndDate, String BeginRecNum, String EndRecNum,
			String AllRecSum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryDetail.aspx";
		// Paging is carried by BeginRecNum, EndRecNum and AllRecSum as strings, next to the date
		// range. This method does no arithmetic on them, so the caller supplies the values for
		// each page.
		String IN_XML = DataMD5.QueryDetail(AccNum, BeginDate, EndDate,
				BeginRecNum, EndRecNum, AllRecSum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询账户月总计信息
	 * @param AccNum
	 *            所查询账号
	 * @param RepMonth
	 *            账单月份
	 * @return 账户月总计结果
	 */
	public static int QuerySummarize(String AccNum, String RepMonth) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QuerySummarize.aspx";
		// RepMonth is forwarded in whatever form the caller gives it.
		String IN_XML = DataMD5.QuerySummarize(AccNum, RepMonth);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 检查软件版本
	 * @param ApkName
	 *            apk名称
	 * @param VersionName
	 *            当前版本名称
	 * @return 检查结果
	 */
	public static int UpdateApk(String ApkName, String VersionName) {
		String Str_Url = WorkInfo.ServerHttpAddress + "UpdateApk.aspx";
		// Sends the package name and the current version name; the int that comes back is the only
		// result this method exposes.
		String IN_XML = DataMD5.UpdateApk(ApkName, VersionName);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询账户门禁信息
	 * @return 账户门禁结果
	 */
	public static int QueryAccountDoor(String AccNum, String BeginRecNum,
			String EndRecNum, String AllRecSum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryAccountDoor.aspx";
		// Same paging fields as QueryDetail but with no date range.
		String IN_XML = DataMD5.QueryAccountDoor(AccNum, BeginRecNum,
				EndRecNum, AllRecSum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			// Writes an error-level log entry in addition to the stack trace. The tag text is the
			// string shown here, and it is also used by queryEventRecord and QueryCheckResult.
			Log.e("Process.UpdateApk:", "http_error");
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询门事件记录
	 * @return 事件记录
	 */
	public static int queryEventRecord(String AccNum, String BeginDate,
			String EndDate, String BeginRecNum, String EndRecNum,
			String AllRecSum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryEventRecord.aspx";
		// Same six arguments and order as QueryDetail, built by a separate DataMD5 method.
		String IN_XML = DataMD5.QueryEventRecord(AccNum, BeginDate, EndDate,
				BeginRecNum, EndRecNum, AllRecSum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Process.UpdateApk:", "http_error");
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 查询考勤记录
	 * @return 考勤记录
	 */
	public static int QueryCheckResult(String AccNum, String BeginDate,
			String EndDate, String BeginRecNum, String EndRecNum,
			String AllRecSum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryCheckResult.aspx";
		// The body comes from the same DataMD5.QueryEventRecord call that queryEventRecord uses,
		// so these two requests differ only in the page they are sent to.
		String IN_XML = DataMD5.QueryEventRecord(AccNum, BeginDate, EndDate,
				BeginRecNum, EndRecNum, AllRecSum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Process.UpdateApk:", "http_error");
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 账户金额兑换交易
	 * @param OutAccNum
	 *            转出账号
	 * @param AccNum
	 *            转入账号
	 * @param RandomNum
	 *            随机数
	 * @param Password
	 *            转入账号密码
	 * @param TransMon
	 *            转入金额
	 * @return 账户金额兑换交易结果
	 */
	public static int exchangeAccMon(String OutAccNum, String AccNum,
			String RandomNum, String Password, String TransMon) {
		String Str_Url = WorkInfo.ServerHttpAddress + "ExchangeAccMon.aspx";
		// Sends the outgoing and receiving accounts, the RandomNum value, the password and the
		// amount in one body, in this argument order.
		String IN_XML = DataMD5.exchangeAccMon(OutAccNum, AccNum, RandomNum,
				Password, TransMon);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 账户金额处理
	 * @param AccNum
	 *            需要处理金额的账号
	 * @param RandomNum
	 *            随机数
	 * @param DealerNum
	 *            操作者账号
	 * @param Password
	 *            操作者账号密码
	 * @param MonDeal
	 *            处理金额
	 * @return 账户金额处理结果
	 */
	public static int accMonDeal(String AccNum, String RandomNum,
			String DealerNum, String Password, String MonDeal) {
		String Str_Url = WorkInfo.ServerHttpAddress + "AccMonDeal.aspx";
		// Like exchangeAccMon but for a single account, with DealerNum and its password
		// identifying who performs the operation.
		String IN_XML = DataMD5.accMonDeal(AccNum, RandomNum, DealerNum,
				Password, MonDeal);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 获取随机数
	 * @return 获取结果
	 */
	public static int getRandmonNum(String AccNum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "GetRandmonNum.aspx";
		// The account number is the only input.
		String IN_XML = DataMD5.getRandmonNum(AccNum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 最大交易ID获取
	 * @return 获取结果
	 */
	public static int getMaxRecID() {
		String Str_Url = WorkInfo.ServerHttpAddress + "GetMaxRecID.aspx";
		// Takes no arguments, so the body depends only on what DataMD5.getMaxRecID builds.
		String IN_XML = DataMD5.getMaxRecID();
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 验证随机数
	 * @return 随机数验证结果
	 */
	public static int verifyRandomNum(String AccNum, String RandomNum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "VerifyRandomNum.aspx";
		// Sends the account together with the RandomNum value being checked.
		String IN_XML = DataMD5.verifyRandomNum(AccNum, RandomNum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 账户实时账户金额信息获取
	 * @return 实时账户信息
	 */
	public static int queryAccCurrDetail(String MaxRecID, String AccNum) {
		String Str_Url = WorkInfo.ServerHttpAddress + "QueryAccCurrDetail.aspx";
		// MaxRecID comes before AccNum here, the reverse of the order used for the account in most
		// other methods.
		String IN_XML = DataMD5.queryAccCurrDetail(MaxRecID, AccNum);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}

	/**
	 * @function 开门申请
	 * @return 开门申请结果
	 */
	public static int openDoorApply(String AccNum, String DeviceNum,
			String DoorID) {
		String Str_Url = WorkInfo.ServerHttpAddress + "OpenDoorApply.aspx";
		// Sends the account, device number and door ID.
		String IN_XML = DataMD5.openDoorApply(AccNum, DeviceNum, DoorID);
		int iResult = 0;
		try {
			iResult = HttpDataCom.httpDataCom(IN_XML, Str_Url);
		} catch (IOException e) {
			e.printStackTrace();
			// Like every other method here, a failure leaves only StrMsg and the 0 return value
			// for the caller to act on.
			WorkInfo.StrMsg = "连接服务器失败，请检查网络";
		}
		return iResult;
	}
}
