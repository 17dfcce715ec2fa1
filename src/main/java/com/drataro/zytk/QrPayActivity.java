/*
 * Scans a QR code from the camera preview and passes its text on. onResume opens the camera and
 * makes this activity its preview callback, and onPause releases the camera; surfaceCreated
 * attaches the preview surface while the camera is open. Each frame is decoded, and the first
 * success closes the camera, starts InputTransMonActivity and finishes this screen.
 */
package com.drataro.zytk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫码支付界面：打开摄像头，逐帧解析预览画面中的二维码，读到后把其内容作为"countNum"交给
 * InputTransMonActivity，并带上本界面的"payOrTrans"。
 */
@SuppressWarnings("deprecation")
public class QrPayActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private String payOrTrans;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		payOrTrans = getIntent().getStringExtra("payOrTrans");
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		holder = preview.getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		try {
			if (camera != null) {
				// With camera null no camera has been opened yet, so the surface is not attached
				// here.
				camera.setPreviewDisplay(surfaceHolder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
	}

	//预览帧(NV21)的亮度部分交给zxing解码
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame already queued when closeCamera ran can still arrive; once the field is cleared,
		// such a frame is ignored.
		if (camera == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		// The crop is the whole frame, and false means no horizontal mirroring; only the first
		// width*height bytes, the NV21 luminance plane, are used.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// Closing first removes the preview callback, so no later frame can decode again and
			// start the next screen a second time.
			closeCamera();
			Intent intent = new Intent(QrPayActivity.this, InputTransMonActivity.class);
			intent.putExtra("countNum", result.getText());
			intent.putExtra("payOrTrans", payOrTrans);
			startActivity(intent);
			finish();
		} catch (ReaderException e) {
			// 本帧中没有可识别的二维码，等待下一帧
		} finally {
			reader.reset();
		}
	}
}
