/*
 * Static holder for a fund account number and its query and payment password strings, each
 * starting empty.
 */
package com.drataro.global;

public class OpenFundAccInfo

{
            public final static String AUTHORITY = "com.drataro.global.openFundAccInfo";
            public static String FundAccNum = "";
            public static String FundQueryPsw = "";
            public static String FundPaymentPsw = "";

}
