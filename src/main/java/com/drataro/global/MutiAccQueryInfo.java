/*
 * Static shared store for a multi-account query: three counters plus seven string arrays, one slot
 * per account.
 */
package com.drataro.global;

public class MutiAccQueryInfo
{
    public final static String AUTHORITY = "com.drataro.global.mutiAccQueryInfo";
    public static int AccNumCount = 0;
    public static int EffectAccNumCount = 0;
    public static int LossAccNumCount = 0;
    
    /**
     * Every array has eight slots, so index 8 or more throws, and slots stay null until written.
     */
    public static String[] AccNum = new String[8];
    public static String[] AccName = new String[8];
    public static String[] AccType = new String[8];
    public static String[] AccClass = new String[8];
    public static String[] AccStatus = new String[8];
    public static String[] BankCard = new String[8];
    public static String[] BankName = new String[8];
}
