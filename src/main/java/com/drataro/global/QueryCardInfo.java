/*
 * Static snapshot of a card query. The account and holder details are strings that start empty,
 * and up to eight e-wallet entries sit in three eight-slot arrays.
 */
package com.drataro.global;

public class QueryCardInfo

{
            public final static String AUTHORITY = "com.drataro.global.queryCardInfo";
            
            public static String AccNum = "";
            public static String AccName = "";
            public static String AccStatus = "";
            public static String AccType = "";
            public static String AccClass = "";
            public static String PerCode = "";
            public static String ClsName = "";
            public static String DepName = "";
            public static String MobileCode = "";
            public static String CertCode = "";
            
            /**
             * Counts the used slots of the three arrays below; a value above 8 would index past
             * their end.
             */
            public static int EWalletCount = 0;
            public static String EWalletNum[] = new String[8];
            public static String MonDBCurr[] = new String[8];
            public static String MoneyTemp[] = new String[8];
}
