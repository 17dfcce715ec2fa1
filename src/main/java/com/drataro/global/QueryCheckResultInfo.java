/*
 * Static store for check-result query data: twelve string lists, seven single string fields, a
 * total string and an int count, all shared across the app. The lists start empty, while the
 * single strings start null.
 */
package com.drataro.global;

import java.util.ArrayList;

public class QueryCheckResultInfo

{
            public static ArrayList<String> BS = new ArrayList<String>();
            public static ArrayList<String> DATE = new ArrayList<String>();
            public static ArrayList<String> KQTY = new ArrayList<String>();
            public static ArrayList<String> KQSTA = new ArrayList<String>();
            
            public static ArrayList<String> SHT = new ArrayList<String>();
            public static ArrayList<String> HM = new ArrayList<String>();
            public static ArrayList<String> GM = new ArrayList<String>();
            public static ArrayList<String> TM = new ArrayList<String>();
            public static ArrayList<String> NM = new ArrayList<String>();
            public static ArrayList<String> QM = new ArrayList<String>();
            public static ArrayList<String> LM = new ArrayList<String>();
            public static ArrayList<String> MM = new ArrayList<String>();
            
            /**
             * These string fields stay null until assigned, so readers must handle null before
             * using them.
             */
            public static String AllRecSum;
            public static String SHM;
            public static String SGM;
            public static String STM;
            public static String SNM;
            public static String SQM;
            public static String SLM;
            public static String SMM;
            
            /**
             * Kept apart from the lists; nothing in this class keeps it equal to any list's size,
             * so code that fills the lists must update it as well.
             */
            public static int currentCount = 0;

}
