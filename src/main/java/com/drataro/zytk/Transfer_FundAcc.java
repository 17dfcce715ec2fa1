/*
 * Declares an Android activity that adds nothing to Activity's default behavior.
 */
package com.drataro.zytk;

import android.app.Activity;

/**
 * Without an onCreate override, no content view is set.
 */
public class Transfer_FundAcc extends Activity{
}
