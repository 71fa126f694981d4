/*
 * Static helpers that decode a Bitmap from an asset, a file path or a resource id.
 */
package com.galtetix.talkingtom.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 其他工具
 *
 */
public class OtherTool {
	/**
	 * Decodes an asset; null when it can't be opened.
	 */
	public static Bitmap getBitmap(String assetName, AssetManager assets) {
		try {
			InputStream is = assets.open(assetName);
			// The finally closes the stream whether decoding returns or throws; if closing fails,
			// the outer catch discards the bitmap and returns null.
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Bitmap getBitmap(String file) {
		return BitmapFactory.decodeFile(file);
	}

	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
