/*
 * Shows the time and amount of a face-to-face transaction passed in the "time" and "money" extras,
 * with a back button that closes the screen.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

public class FaceToFaceResult extends Activity {

	private TextView time;
	private TextView mon;
	private ImageButton activityBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_to_face_result);
		time = (TextView) findViewById(R.id.face_to_face_time);
		mon = (TextView) findViewById(R.id.face_to_face_mon);
		activityBack = (ImageButton) findViewById(R.id.ftf_result_IB_Back);
		activityBack.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				FaceToFaceResult.this.finish();
			}
		});

		Intent intent = getIntent();
		// time must have at least 14 characters: a four-digit year, then month, day, hour, minute
		// and second at two characters each. It is shown as year.month.day hour:minute:second, and
		// a missing or shorter value throws.
		String timeText = intent.getStringExtra("time");
		String year = timeText.substring(0, 4);
		String month = timeText.substring(4, 6);
		String day = timeText.substring(6, 8);
		String hour = timeText.substring(8, 10);
		String min = timeText.substring(10, 12);
		String sec = timeText.substring(12, 14);
		String moneyText = intent.getStringExtra("money");
		time.setText(year + "." + month + "." + day + " " + hour + ":" + min
				+ ":" + sec);
		// The amount is shown as passed, followed by the yuan unit.
		mon.setText(moneyText + " 元");
	}

}
