package com.obmemex.gz.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BlurUtils {

	private static final int SCALE = 4;

	/**
	 * The view drawn at a quarter of its size and box-blurred; null when it has no size yet.
	 */
	public static Bitmap fastBlurFromView(Context context, View view, int radius) {
		int w = view.getWidth() / SCALE;
		int h = view.getHeight() / SCALE;
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(1f / SCALE, 1f / SCALE);
		view.draw(canvas);
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int r = Math.max(1, radius / SCALE);
		pixels = boxBlur(boxBlur(pixels, w, h, r, 1, w), h, w, r, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * One pass along lines of n pixels (step apart), lines count of them (lineStep apart).
	 */
	private static int[] boxBlur(int[] in, int n, int lines, int r, int step, int lineStep) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < n; i++) {
				int a = 0, red = 0, g = 0, b = 0, count = 0;
				for (int k = Math.max(0, i - r); k <= Math.min(n - 1, i + r); k++) {
					int p = in[base + k * step];
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					count++;
				}
				out[base + i * step] = (a / count) << 24 | (red / count) << 16 | (g / count) << 8 | (b / count);
			}
		}
		return out;
	}
}
