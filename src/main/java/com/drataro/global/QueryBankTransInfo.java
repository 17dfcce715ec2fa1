/*
 * Static store for bank transfer records kept as five string lists, with a separate record
 * counter.
 */
package com.drataro.global;

import java.util.ArrayList;

public class QueryBankTransInfo

{
            public final static String AUTHORITY = "com.drataro.global.querybanktransInfo";
            /**
             * Held apart from the lists; nothing here keeps it equal to their size, so code
             * filling the lists has to update it too.
             */
            public static int BankRecordCount = 0;
            
            public static ArrayList<String> BankCardNum = new ArrayList<String>();
            public static ArrayList<String> MonTrans = new ArrayList<String>();
            public static ArrayList<String> ApplyTime = new ArrayList<String>();
            public static ArrayList<String> TransTime = new ArrayList<String>();
            public static ArrayList<String> DealFlag = new ArrayList<String>();
}
