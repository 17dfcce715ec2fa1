/*
 * Keeps the logged-in account's details as mutable static fields shared across the app. The
 * private constructor blocks instances, so all reads and writes go through the class itself.
 */
package com.drataro.global;

public class LoginInfo

{
            public final static String AUTHORITY = "com.drataro.global.loginInfo";
            public static String AccNum = "";
            public static String AccName = "";
            public static String UnLostState ="";
            public static String BankTransState = "";
            public static int AccType = 0;
            public static int AccClass = 0;
            /**
             * WorkInfo.determineCardStatus reads this code: 1 passes, while 0, -1, 2, 3 and 4 each
             * show a refusal toast.
             */
            public static int AccStatus = 0;
            public static String EWalletStr = "";
            public static String CustomerID = "";
            public static String AgentID = "";
            private LoginInfo()
            {
            
            }

}
