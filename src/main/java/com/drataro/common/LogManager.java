package com.drataro.common;

import android.util.Log;

import com.drataro.global.WorkInfo;

public class LogManager
{
    /** A debug log line, written only while WorkInfo.DEBUG is on. */
    public static void d(String tag, String msg)
    {
        if (WorkInfo.DEBUG)
        {
            Log.d(tag, msg);
        }
    }
}
