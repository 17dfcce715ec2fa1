package com.drataro.zytk;

import android.app.Activity;

public class Transfer_FundAcc extends Activity{

	/**
	 * Android creates activities by reflection, which needs this public no-argument constructor.
	 */
	public Transfer_FundAcc()
	{
	}
}
