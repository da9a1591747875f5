// Stand-in for the zxing barcode scanner: no camera; it reads the still picture files/qr.png
// with zxing core. With no picture or no code in it the user backs out (RESULT_CANCELED).
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

public class CaptureActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// after the subclass has set its layout, as a camera frame would come later
		new Handler(getMainLooper()).post(new Runnable() {
			public void run() {
				escanear();
			}
		});
	}

	private void escanear() {
		Bitmap foto = BitmapFactory.decodeFile(new File(getFilesDir(), "qr.png").getPath());
		if (foto != null) {
			int w = foto.getWidth(), h = foto.getHeight();
			int[] pixeles = new int[w * h];
			foto.getPixels(pixeles, 0, w, 0, 0, w, h);
			try {
				Result r = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixeles))));
				handleDecode(r, foto);
				return;
			} catch (NotFoundException e) {
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	public void handleDecode(Result rawResult, Bitmap barcode) {
		finish();
	}
}
