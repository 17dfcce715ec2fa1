/*
 * Static fields for one account detail record; they start null rather than empty.
 */
package com.drataro.global;

public class QueryAccCurrDetailInfo

{
            public static String RecID;
            public static String AccName;
            public static String DealTime; //交易日期
            public static String MonDeal; //交易金额

}
