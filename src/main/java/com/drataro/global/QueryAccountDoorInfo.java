/*
 * Static store of door entries as four separate lists of device number, name, ID and period, plus
 * a total string and a running count.
 */
package com.drataro.global;

import java.util.ArrayList;

public class QueryAccountDoorInfo

{
            public static ArrayList<String> DeviceNum = new ArrayList<String>();
            public static ArrayList<String> DoorName = new ArrayList<String>();
            public static ArrayList<String> DoorID = new ArrayList<String>();
            
            public static ArrayList<String> UsualPeriod = new ArrayList<String>();
            /**
             * Stays null until assigned, unlike the lists, which start empty.
             */
            public static String AllRecSum;
            public static int currentCount = 0;

}
