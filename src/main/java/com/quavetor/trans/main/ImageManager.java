package com.quavetor.trans.main;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * The current skin's images by name, filled by LoadingActivity.
 */
public class ImageManager {
	public HashMap<String, Drawable> imageHash = new HashMap<String, Drawable>();

	public Drawable GetDrawble(String name) {
		return imageHash.get(name);
	}
}
