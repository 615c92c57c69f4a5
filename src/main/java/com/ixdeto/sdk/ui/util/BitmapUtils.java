package com.ixdeto.sdk.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/** A box blur of the given radius, run twice over rows and columns: a copy, the source stays. */
	public static Bitmap fastBlur(Bitmap source, int radius) {
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			blur(pixels, w, h, radius, w, 1);
			blur(pixels, h, w, radius, 1, w);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** Blurs each of the lines (count of them, lineStep apart) along its length, step apart. */
	private static void blur(int[] pixels, int length, int count, int radius, int lineStep, int step) {
		int[] line = new int[length];
		for (int n = 0; n < count; n++) {
			int start = n * lineStep;
			for (int i = 0; i < length; i++) {
				line[i] = pixels[start + i * step];
			}
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, k = 0;
				for (int j = Math.max(0, i - radius); j <= Math.min(length - 1, i + radius); j++, k++) {
					int c = line[j];
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				pixels[start + i * step] = (a / k) << 24 | (r / k) << 16 | (g / k) << 8 | (b / k);
			}
		}
	}

	/** The bitmap as a JPEG of at most maxKb kilobytes, lowering the quality until it fits. */
	public static Bitmap compressImage(Bitmap image, int maxKb) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > maxKb && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
