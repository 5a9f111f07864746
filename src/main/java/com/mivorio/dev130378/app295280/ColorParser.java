package com.mivorio.dev130378.app295280;

import android.graphics.Color;

/**
 * Parses a colour such as "#bebebe"; throws IllegalArgumentException for anything else.
 */
public final class ColorParser {
	public static int parse(String color) {
		return Color.parseColor(color);
	}
}
