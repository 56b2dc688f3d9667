/*
 * Shares display values across the whole process through static fields with plain getters and
 * setters. Code that knows the screen can record its width, height, metrics and a style-sheet
 * string, and any other code can read them back. Until a setter runs, the getters return 0 for the
 * sizes and null for the metrics and style sheet. Nothing is synchronised, so the last write wins.
 */
package com.syterel.com.android.migym.Utility;

import android.util.DisplayMetrics;

public class ScreenDisplayMetrics {
	private static DisplayMetrics displayMetrics;
	private static int screenWidth;
	private static int screenHeight;
	private static String styleSheet;

	public static String getStyleSheet() {
		return styleSheet;
	}

	public static void setStyleSheet(String styleSheet) {
		ScreenDisplayMetrics.styleSheet = styleSheet;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenWidth(int screenWidth) {
		ScreenDisplayMetrics.screenWidth = screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	public static void setScreenHeight(int screenHeight) {
		ScreenDisplayMetrics.screenHeight = screenHeight;
	}

	public static DisplayMetrics getDisplayMetrics() {
		return displayMetrics;
	}

	/**
	 * Keeps the reference it is given, so later changes to that DisplayMetrics object show through
	 * getDisplayMetrics.
	 */
	public static void setDisplayMetrics(DisplayMetrics displayMetrics) {
		ScreenDisplayMetrics.displayMetrics = displayMetrics;
	}
}
