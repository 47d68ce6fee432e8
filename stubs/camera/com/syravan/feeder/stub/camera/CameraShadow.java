/*
 * Stand-in for the phone's back camera, which Robolectric has without a picture (its ShadowCamera
 * takes no frames by itself): show(code) holds a code in front of the camera last opened, and the
 * camera takes one preview frame of it, in NV21 as a phone's camera gives it: the code drawn with
 * zxing's writer (EAN-13 for 13 digits, else QR), black on white, turned as the sensor sees it when
 * the preview is shown turned by 90 degrees. Registered as a shadow of android.hardware.Camera.
 */
package com.syravan.feeder.stub.camera;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraShadow extends ShadowCamera {
	private static Camera last;

	@Implementation
	protected static Camera open() {
		return last = ShadowCamera.open();
	}

	/** The camera last opened takes a preview frame of the code (a no-op when none was asked for). */
	public static void show(String code) throws WriterException {
		Camera.Size size = last.getParameters().getPreviewSize();
		boolean turned = shadowOf(last).getDisplayOrientation() == 90;
		int w = size.width, h = size.height;
		// the code takes up half the short side of the frame
		BitMatrix matrix = new MultiFormatWriter().encode(code, code.matches("\\d{13}") ? BarcodeFormat.EAN_13
				: BarcodeFormat.QR_CODE, Math.min(w, h) / 2, code.matches("\\d{13}") ? Math.min(w, h) / 6 : Math.min(w, h) / 2);
		byte[] frame = new byte[w * h * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// the code's point seen at (x, y): on a turned preview, frame row y is screen column h - 1 - y
				int mx = matrix.getWidth() / 2 + (turned ? h / 2 - 1 - y : x - w / 2);
				int my = matrix.getHeight() / 2 + (turned ? x - w / 2 : y - h / 2);
				boolean black = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
				frame[y * w + x] = (byte) (black ? 10 : 240);
			}
		}
		shadowOf(last).invokePreviewCallback(frame);
	}
}
