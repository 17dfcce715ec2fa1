/*
 * Builds the signed query strings the app sends for login, account, transfer, card, record and
 * door requests. Each public method follows the same path. It stamps the current time and
 * DES-encrypts any password through DesUtils with Deskey. It then joins the fields and Md5_key
 * with '|' into a text that MD5.getMD5 turns into a signature, URL-encodes the signature and some
 * fields, and returns '?&Time=..&Sign=..' followed by the request fields. The time, signed text,
 * signature and encrypted passwords pass through static fields that all methods share and each
 * call overwrites. Checked exceptions are printed and swallowed rather than passed to the caller.
 */
package com.drataro.md5;

import com.drataro.global.WorkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DataMD5
{
    /**
     * Key handed to DesUtils.encode for every password; ModifyPassword uses this same value for
     * both the old and the new password.
     */
    static final String Deskey="DES_KEY_PLACEHOLDER";
    /**
     * Secret appended as the last '|' segment of every signed text; it enters only the digest and
     * is never placed in any returned query string.
     */
    static final String Md5_key = "MD5_KEY_PLACEHOLDER";
    /**
     * Scratch state shared by all methods: the timestamp, the text to be signed and the signature.
     * Each method assigns them before reading them, and calls running at the same time on
     * different threads write to these same fields.
     */
    static String strTime = null;
    static String strTemp = null;
    static String strSign = null;
    /**
     * DES-encrypted password of the current call, later replaced in place by its URL-encoded form;
     * the signature is computed between those two steps, so it covers the encrypted but not the
     * URL-encoded text.
     */
    private static String str_DesPwd = "";
    /**
     * Same role as str_DesPwd but for the new password; ModifyPassword is the only method that
     * writes it.
     */
    private static String str_DesNewPwd = "";   // 新密码

    /**
     * Builds the login request: LogType is signed and sent as its decimal text, the password
     * travels only in DES-encrypted form, and UseNumber and the encrypted password are URL-encoded
     * for the query. For LogType 2 and UseNumber 'A1' the signed text is '2|<encrypted
     * password>|<time>|A1|<Md5_key>'.
     */
    public static String Login(String UseNumber, String Password, int LogType) {
        // A new formatter on each call avoids sharing a SimpleDateFormat, which is not
        // thread-safe; the pattern yields 14 digits (4 for the year, then 2 each for month, day,
        // hour, minute and second), and the same string is both signed and sent as Time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());
        try {
           str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            // On an encryption failure the trace is printed and the method goes on with whatever
            // str_DesPwd held from the previous call, both in the signature and in the query.
            e.printStackTrace();
         }
        // Signed fields appear in ascending order of their parameter names (LogType, Password,
        // Time, UseNumber) with Md5_key last; every method in this class keeps that order, so a
        // new field belongs at its sorted position, while the query string below lists fields in a
        // different order.
        strTemp=Integer.toString(LogType)+"|"+str_DesPwd+"|"+strTime+"|"+UseNumber+"|"+Md5_key;
        try {
             // MD5.getMD5 declares NoSuchAlgorithmException; if it is thrown, strSign keeps the
             // previous call's value, which is then encoded and returned as usual.
             strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
         }
        try {
            // URL encoding runs after signing so the digest covers the raw values; encoding first
            // would change the signed text whenever a value holds characters such as '+', '/' or
            // '='.
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            UseNumber=URLEncoder.encode(UseNumber,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
         }
        // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+"&LogType="+Integer.toString(LogType)+
                                 "&UseNumber="+UseNumber+"&Password="+str_DesPwd
                        );
        // The result starts with '?&', so it can be appended directly to an address; the empty
        // segment between '?' and '&' carries no parameter.
        return StrSend;
    }

    //check user's password
    public static String CheckPassword(String AccNum, String Password) {
        // Password check for AccNum: signs AccNum, the encrypted password, the time and Md5_key in
        // name order, then URL-encodes the signature, AccNum and the encrypted password.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());
        try {
            str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        strTemp=AccNum+"|"+str_DesPwd+"|"+strTime+"|"+Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+"&AccNum="+AccNum+"&Password="+str_DesPwd
        );
        return StrSend;
    }

    // 卡间转账
    public static String CardTransfer(String OutAccNum, String OutEWalletNum, String OutEWalletMoney, String InAccNum,
                                      String InEWalletNum, String InEWalletMoney, String MonTrans, String LogInAcc, String Password) {
        // Transfer between cards with ten signed fields in name order: the In* fields come first
        // because 'In' sorts before 'LogInAcc', 'MonTrans' and 'Out*', and InEWalletMoney precedes
        // InEWalletNum since 'M' sorts before 'N'. Only the signature, LogInAcc and the encrypted
        // password are URL-encoded; account numbers, wallet numbers and amounts go into the query
        // exactly as passed.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());
        try {
            str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }

       // InAccNum|InEWalletMoney|InEWalletNum|LogInAcc|MonTrans|OutAccNum|OutEWalletMoney|OutEWalletNum|Password|Time|string密钥
        strTemp=InAccNum+"|" +InEWalletMoney+"|" +InEWalletNum+"|" +LogInAcc+"|" +
                MonTrans+"|" +OutAccNum+"|" +OutEWalletMoney+"|" +OutEWalletNum+"|" +str_DesPwd+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            LogInAcc=URLEncoder.encode(LogInAcc,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
                // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&OutAccNum="+OutAccNum+"&OutEWalletNum="+OutEWalletNum+"&OutEWalletMoney="+OutEWalletMoney+
                "&InAccNum="+InAccNum+"&InEWalletNum="+InEWalletNum+"&InEWalletMoney="+InEWalletMoney+
                "&MonTrans="+MonTrans+
                "&LogInAcc="+LogInAcc+
                "&Password="+str_DesPwd
        );
        return StrSend;
    }

// 统一查询多账户和本地账户信息
    public static String MutiAccQuery(String AccNum){
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        //  AccNum|Time|string密钥
        strTemp=AccNum+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum
        );
        return StrSend;
    }

    /**
     * Same signing and output as MutiAccQuery; the trailing empty string adds nothing to the
     * result.
     */
    public static String QueryBankInfo(String AccNum){               // 网银信息查询
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        //  AccNum|Time|string密钥
        strTemp=AccNum+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                                           ""
        );
        return StrSend;
    }

    // 银行转账
    public static String BankTransfer(String AccNum, String MonTrans, String Password) {
        // MonTrans is signed and sent as given, without URL encoding, so an amount text such as
        // '10.50' passes through unchanged.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());
        try {
            str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }

        //  AccNum|MonTrans|Password|Time|string密钥
        strTemp=AccNum+"|" +MonTrans+"|" +str_DesPwd+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+"&MonTrans="+MonTrans+"&Password="+str_DesPwd
        );
        return StrSend;
    }

    // 网银交易流水查询
    public static String QueryBankTrans(String AccNum, String BeginDate, String EndDate){
        // BeginDate and EndDate are signed between AccNum and Time and sent without URL encoding,
        // in whatever format the caller passes.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        //  AccNum|BeginDate|EndDate|Time|string密钥
        strTemp=AccNum+"|" +BeginDate+"|" +EndDate+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // 组织请求任务字符串，格式为"?&"+参数1=参数值1&参数2=参数值2……
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                "&BeginDate="+BeginDate+"&EndDate="+EndDate
        );
        return StrSend;
    }

    // 查询资金账号状态
    public static String QueryFundAcc(String AccNum){
        // Same construction as MutiAccQuery and QueryCardInfo: a signature over AccNum and the
        // time only.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        //  AccNum|Time|string密钥
        strTemp=AccNum+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
         String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum
        );
        return StrSend;
    }

    // 开通资金账户信息
    public static String OpenFundAcc(String AccNum, String Password){
        // Signs AccNum, the encrypted password and the time; as in the other password methods, a
        // failed encryption leaves the previous call's str_DesPwd in both the signature and the
        // query.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        try {
             str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
                // AccNum|Password|Time|string密钥
         strTemp=AccNum+"|" +str_DesPwd+"|" +strTime+"|" +Md5_key;
         try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                              "&AccNum="+AccNum+
                              "&Password="+str_DesPwd
        );
        return StrSend;
    }
    // 设置资金账户信息
    public static String SetFundAcc(String AccNum,String AutoTrans,String Thresholds,
                                    String MoneyTrans,String LogInAcc,String Password){
        // Signed order is AccNum, AutoTrans, LogInAcc, MoneyTrans, Password, Thresholds, Time,
        // which differs from the query order, where Thresholds and MoneyTrans come before
        // LogInAcc. AutoTrans, Thresholds and MoneyTrans are not URL-encoded.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        try{
             str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        }catch(Exception e){
            e.printStackTrace();
        }
        // AccNum|AutoTrans|LogInAcc|MoneyTrans|Password|Thresholds|Time|string密钥
        strTemp=AccNum+"|" +AutoTrans+"|"+LogInAcc+"|" +MoneyTrans+"|"+
                                   str_DesPwd+"|" +Thresholds+"|"+strTime+"|" +Md5_key;
        try{
            strSign=MD5.getMD5(strTemp);
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        try{
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
            LogInAcc=URLEncoder.encode(LogInAcc,"UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        String strSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                "&AutoTrans="+AutoTrans+
                "&Thresholds="+Thresholds+
                "&MoneyTrans="+MoneyTrans+
                "&LogInAcc="+LogInAcc +
                "&Password="+str_DesPwd
        );
        return strSend;
    }
    // 挂失资金账户
    public static String ReportLost(String OptType,String AccNum,String LogInAcc,String Password){
        // OptType is signed after LogInAcc by name order but sent first in the query; it is not
        // URL-encoded.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        try {
             str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AccNum|LogInAcc|OptType|Password|Time|string密钥
        strTemp=AccNum+"|" +LogInAcc+"|"+OptType+"|" +str_DesPwd+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
            LogInAcc=URLEncoder.encode(LogInAcc,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&OptType="+OptType+
                "&AccNum="+AccNum+
                "&LogInAcc="+LogInAcc+
                "&Password="+str_DesPwd
        );
        return StrSend;
    }
    // 修改密码
    public static String ModifyPassword(String AccNum,String PswType,String OldPassword,String NewPassword){
        // Both passwords are encrypted with Deskey in separate try blocks, so a failure on one
        // does not skip the other. In the signed text the new password precedes the old one
        // because 'NewPassword' sorts before 'OldPassword', while the query sends OldPassword
        // first.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        try {
             str_DesPwd=DesUtils.encode(Deskey, OldPassword);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
             str_DesNewPwd=DesUtils.encode(Deskey, NewPassword);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AccNum|NewPassword|OldPassword|PswType|Time|string密钥
        strTemp=AccNum+"|" +str_DesNewPwd+"|"+str_DesPwd+"|" +PswType+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
            str_DesNewPwd=URLEncoder.encode(str_DesNewPwd,"UTF-8");
         } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                "&PswType="+PswType+
                "&OldPassword="+str_DesPwd+
                "&NewPassword="+str_DesNewPwd

        );
        return StrSend;
    }

    // 查询卡片信息
    public static String QueryCardInfo(String AccNum){
        // Signature over AccNum and the time only; the trailing empty string in the result adds
        // nothing.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        //  AccNum|Time|string密钥
        strTemp=AccNum+"|" +strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
         String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                ""
        );
        return StrSend;
        }
    // 查询交易记录
    public static String QueryDetail(String AccNum,String BeginDate,String EndDate,String BeginRecNum,
                                   String EndRecNum,String  AllRecSum  ){
        // The range values BeginRecNum, EndRecNum and AllRecSum are signed and sent as raw text,
        // so the values 1, 20 and 135 are passed as '1', '20' and '135'. Only AccNum and the
        // signature are URL-encoded.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        // AccNum|AllRecSum|BeginDate|BeginRecNum|EndDate|EndRecNum|Time|string密钥
        strTemp=AccNum+"|" +AllRecSum+"|"+BeginDate+"|" +BeginRecNum+"|" +EndDate+"|"+EndRecNum+"|"+strTime+"|" +Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");           // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
         String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                "&BeginDate="+BeginDate+
                "&EndDate="+EndDate+
                "&BeginRecNum="+BeginRecNum+
                "&EndRecNum="+EndRecNum+
                "&AllRecSum="+AllRecSum
        );
        return StrSend;
    }
    // 查询月消费总计记录
    public static String QuerySummarize(String AccNum,String RepMonth){
        // RepMonth is signed between AccNum and Time and sent without URL encoding.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new java.util.Date());

        // AccNum|RepMonth|Time|string密钥
        strTemp=AccNum+"|"+RepMonth+"|"+strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");              // 签名URL Encode
            AccNum=URLEncoder.encode(AccNum,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum+
                "&RepMonth="+RepMonth
                );
        return StrSend;
    }
    // 下载应用程序
    public static String UpdateApk(String ApkName,String VersionName){
        // 'Time' sorts between ApkName and VersionName, so here the time sits in the middle of the
        // signed text rather than just before the key.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());

        // ApkName|Time|VersionName|key
        strTemp=ApkName+"|"+strTime+"|"+VersionName+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);       // 取得MD5 值
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");              // 签名URL Encode
            ApkName=URLEncoder.encode(ApkName,"UTF-8");              // 应用程序名URL Encode
            VersionName=URLEncoder.encode(VersionName,"UTF-8");     // 应用程序版本号URLEncode
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&ApkName="+ ApkName +
                "&VersionName="+VersionName
        );
        return StrSend;
    }

/********************************
    查询门禁记录
 		传入参数：
 		AccNum:卡号
        BeginRecNum: 开始记录数
        EndRecNum: 结束记录数
        AllRecSum: 总记录数
*********************************/
public static String QueryAccountDoor(String AccNum,  String BeginRecNum,
                                      String EndRecNum, String AllRecSum ){
    // Takes its timestamp from WorkInfo.getCurrentTime() instead of a local formatter; that one
    // value is both signed and sent as Time. Only the signature is URL-encoded here; AccNum and
    // the record counts go in as passed.
    strTime=WorkInfo.getCurrentTime();
    // AccNum|AllRecSum|BeginRecNum|EndRecNum|Time|string密钥
    strTemp=AccNum+"|"+AllRecSum+"|"+BeginRecNum +"|"+EndRecNum+"|"+ strTime+"|"+ Md5_key;
    try {
        strSign=MD5.getMD5(strTemp);       // 取得MD5 值
    } catch (NoSuchAlgorithmException e) {
        e.printStackTrace();
    }
    try {
        strSign=URLEncoder.encode(strSign,"UTF-8");              // 签名URL Encode
    } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
            "&AccNum="+AccNum +"&BeginRecNum="+BeginRecNum+
            "&EndRecNum="+EndRecNum +"&AllRecSum="+AllRecSum
    );
    return StrSend;
}
    // 查询事件记录
    public static String QueryEventRecord(String AccNum, String BeginDate, String EndDate, String BeginRecNum,
                                          String EndRecNum, String AllRecSum){
        // Same field set and signed order as QueryDetail, but in this method AccNum is not
        // URL-encoded.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());

        // AccNum|AllRecSum|BeginDate|BeginRecNum|EndDate|EndRecNum|Time|string密钥
        strTemp=AccNum+"|"+AllRecSum+"|"+BeginDate+"|"+BeginRecNum+"|" +EndDate+"|"+EndRecNum+"|"+ strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);       // 取得MD5 值
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");              // 签名URL Encode
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                        "&AccNum="+AccNum +"&BeginDate="+BeginDate+
                        "&EndDate="+EndDate +"&BeginRecNum="+BeginRecNum+
                        "&EndRecNum="+EndRecNum +"&AllRecSum="+AllRecSum
        );
        return StrSend;
    }

    // 账户余额互转
    public static String exchangeAccMon( String OutAccNum, String AccNum, String RandomNum,String Password, String TransMon){
        // Signs AccNum before OutAccNum by name order, with RandomNum and TransMon in their sorted
        // places; neither account number is URL-encoded. getRandmonNum and verifyRandomNum build
        // the other requests that carry an AccNum and a random number.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());
        try {
            str_DesPwd=DesUtils.encode(Deskey, Password);                 // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }
        // AccNum|OutAccNum|Password|RandomNum|Time|TransMon|string密钥
        strTemp=AccNum+"|" +OutAccNum+"|"+str_DesPwd+"|"+RandomNum+"|" +strTime+"|" +TransMon+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //  签名URL Encode
        try {
            // Here the password is encoded before the signature, which leaves the digest unchanged
            // because the signed text was built above.
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
            strSign=URLEncoder.encode(strSign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&OutAccNum="+OutAccNum +"&AccNum="+AccNum+
                "&RandomNum="+RandomNum +"&Password="+str_DesPwd +
                "&TransMon="+TransMon
        );
        return StrSend;
    }
    //账户余额交易
    public static String accMonDeal(String AccNum, String RandomNum,String DealerNum, String Password,String MonDeal){
        // Signed order is AccNum, DealerNum, MonDeal, Password, RandomNum, Time; DealerNum,
        // MonDeal and RandomNum go into the query unencoded.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());
        try {
            str_DesPwd=DesUtils.encode(Deskey, Password);     // 密码DES 加密
        } catch (Exception e) {
            e.printStackTrace();
        }//AccNum|DealerNum|MonDeal|Password|RandomNum|Time|string密钥
        strTemp=AccNum+"|"+DealerNum+"|"+MonDeal+"|"+str_DesPwd+"|"+RandomNum +"|" +strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        //  签名URL Encode
        try {
            str_DesPwd=URLEncoder.encode(str_DesPwd,"UTF-8");
            strSign=URLEncoder.encode(strSign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum +"&RandomNum="+RandomNum +
                "&DealerNum="+DealerNum  +"&Password="+str_DesPwd +
                "&MonDeal="+MonDeal
        );
        return StrSend;
    }
    //获取随机数
    public static String getRandmonNum(String AccNum){
        // Builds the random-number request for AccNum, signing only AccNum and the time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());
        strTemp=AccNum+"|"+strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }//   签名URL Encode
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum
        );
        return StrSend;
    }
    //获取当前设备最大记录ID
    public static String getMaxRecID(){
        // The only method without request fields: the signed text is just '<time>|<Md5_key>', and
        // the result holds only Time and Sign.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());
        strTemp=strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }//   签名URL Encode
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign
        );
        return StrSend;
    }
    //验证随机数是否有效
    public static String verifyRandomNum(String AccNum,String RandomNum){
        // Signs AccNum, RandomNum and the time; AccNum and RandomNum are sent unencoded.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());
        strTemp=AccNum+"|"+RandomNum+"|"+strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }//   签名URL Encode
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign +
                        "&AccNum="+AccNum +"&RandomNum="+RandomNum
        );
        return StrSend;
    }
    //查询账户当前交易明细
    public static String queryAccCurrDetail(String MaxRecID,String AccNum){
        // The signed text begins with AccNum even though MaxRecID is the first parameter and comes
        // first in the query, because the signed order follows names: AccNum, MaxRecID, Time.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        strTime=sDateFormat.format(new Date());
        strTemp=AccNum+"|"+MaxRecID+"|"+strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }//   签名URL Encode
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign +
                "&MaxRecID="+MaxRecID +"&AccNum="+AccNum
        );
        return StrSend;
    }


    /**
     * 以刷卡方式开门
     */
    public static String openDoorApply(String AccNum,String DeviceNum,String DoorID){
        // Like QueryAccountDoor, takes the time from WorkInfo.getCurrentTime(); it signs AccNum,
        // DeviceNum and DoorID in name order and URL-encodes only the signature.
        strTime=WorkInfo.getCurrentTime();
        // AccNum|DeviceNum|DoorID|Time|string密钥
        strTemp=AccNum+"|"+DeviceNum+"|"+ DoorID +"|" +strTime+"|"+ Md5_key;
        try {
            strSign=MD5.getMD5(strTemp);       // 取得MD5 值
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            strSign=URLEncoder.encode(strSign,"UTF-8");              // 签名URL Encode
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String StrSend=("?&"+"Time="+strTime+"&Sign="+strSign+
                "&AccNum="+AccNum +"&DeviceNum="+DeviceNum+
                "&DoorID="+DoorID
        );
        return StrSend;
    }
}
