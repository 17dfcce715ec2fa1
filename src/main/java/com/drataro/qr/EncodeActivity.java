/*
 * Shows as an image the barcode for the intent's ENCODE_DATA text, in the format that
 * ENCODE_FORMAT names. zxing encodes the text into a matrix of dark and light modules, which is
 * copied pixel by pixel into a bitmap for the image view; the back button finishes the screen.
 */
package com.drataro.qr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.drataro.zytk.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * 二维码显示界面：把CreateQrBitmap的意图里的ENCODE_DATA按ENCODE_FORMAT编码成图片显示出来。
 */
public class EncodeActivity extends Activity {

	private static final int QR_SIZE = 400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encode);

		ImageButton activityBack = (ImageButton) findViewById(R.id.encode_IB_Back);
		activityBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		String data = intent.getStringExtra("ENCODE_DATA");
		// valueOf needs the exact name of a BarcodeFormat constant, such as QR_CODE, and throws
		// for any other string.
		BarcodeFormat format = BarcodeFormat.valueOf(intent.getStringExtra("ENCODE_FORMAT"));
		try {
			// 按UTF-8编码，中文内容（如商户名）才能被正确读出
			BitMatrix matrix = new MultiFormatWriter().encode(data, format, QR_SIZE, QR_SIZE,
					Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
			// The size is read from the matrix, not taken as QR_SIZE, because the writer may
			// return other dimensions.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row: with width 400, x=3 and y=2 land at 2*400+3 =
					// 803.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			((ImageView) findViewById(R.id.image_view)).setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
}
