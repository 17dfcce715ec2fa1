/*
 * Static store of card-swipe times and places as two lists, with two separate int counters.
 */
package com.drataro.global;

import java.util.ArrayList;

public class QueryEventRecordInfo

{
            public static ArrayList<String> swingCardTime = new ArrayList<String>(); 
            public static ArrayList<String> swingCardPlace = new ArrayList<String>();
            public static int totalCount = 0;
            public static int tableCount = 0;

}
