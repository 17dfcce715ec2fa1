/*
 * Static state for a paged list of unpaid fees. It keeps each record's fields in lists, a total
 * count, selection flags, and a per-page checkbox array sized by recPerPage.
 */
package com.drataro.global;

import java.util.ArrayList;

public class QueryUnPayfeeTotalInfo
{
    /**
     * Page size of 5, which also sizes itemCheckState, giving each row on a page one checkbox
     * slot.
     */
    public final static int recPerPage = 5;
    public static boolean isAllChecked = false;
    public static boolean isSomeItemUnChecked = false;
    public static boolean isConfirmVisible = false;
    
    public static int allRecSum = 0;
    /**
     * Boolean objects rather than primitives, so every slot starts null instead of false until
     * set; unboxing an unset slot throws NullPointerException.
     */
    public static Boolean[] itemCheckState = new
    Boolean[recPerPage];
    
    public static ArrayList<String> payRecID = new ArrayList<String>();
    
    public static ArrayList<String> payName = new ArrayList<String>();
    public static ArrayList<String> batchCode = new ArrayList<String>();
    public static ArrayList<String> endDateTime = new ArrayList<String>();
    public static ArrayList<String> mon = new ArrayList<String>();
    public static ArrayList<String> recFlag = new ArrayList<String>();
    public static ArrayList<String> remark = new ArrayList<String>();
}
