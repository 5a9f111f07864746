package com.mivorio.dev130378.app295280;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a drawable resource's bitmap into an image view.
 */
public final class ImageLoader {
	public static void load(ImageView view, Resources resources, int drawableId) {
		view.setImageBitmap(BitmapFactory.decodeResource(resources, drawableId));
	}
}
