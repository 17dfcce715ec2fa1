/*
 * Static store for a fee summary: up to 24 entries in four arrays, with CurrentSumCount tracking
 * how many slots are in use.
 */
package com.drataro.global;

public class QuerySummarizeInfo

{
            public final static String AUTHORITY = "com.drataro.global.querySummarizeInfo";
            
            public static int CurrentSumCount = 0;
            
            /**
             * Each array has 24 slots; an index of 24 or more throws.
             */
            public static String FeeName[] = new String[24];
            public static String MonSum[] = new String[24];
            public static String ConcessionsMonSum[] = new String[24];
            public static String FeeHandlingSum[] = new String[24];

}
