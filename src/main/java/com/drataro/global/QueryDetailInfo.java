/*
 * Static store for a page of transaction detail: a total-record string and a current count, with
 * eight-slot arrays for each record's fields.
 */
package com.drataro.global;

public class QueryDetailInfo

{
            public final static String AUTHORITY = "com.drataro.global.queryDetailInfo";
            public static String AllRecSum = "";
            /**
             * Tracks how many slots of the arrays below are filled; the arrays hold at most eight,
             * so higher values would overrun them.
             */
            public static int CurrentRecSumCount = 0;
            
            public static String EWalletNum[] = new String[8];
            public static String FeeName[] = new String[8];
            public static String DealTime[] = new String[8];
            public static String MonDeal[] = new String[8];
            public static String MonCard[] = new String[8];
            public static String DealerName[] = new String[8];
            public static String ConcessionsMon[] = new String[8];
            public static String FeeHandling[] = new String[8];

}
