/*
 * Static holder for three fund-account settings as strings that start empty; WorkInfo declares its
 * own same-named fields, which this class does not update.
 */
package com.drataro.global;

public class QueryFundAccInfo
{
	public final static String AUTHORITY = "com.drataro.global.queryfundaccinfo";
	public static String AutoTrans = "";
	public static String Thresholds = "";
	public static String MoneyTrans = "";
}
