package net.daldelia.t;

import android.app.Application;

/** The application; keeps the screen size that BaseActivity measures. */
public class MyApplication extends Application {
	public static int screenWidth;
	public static int screenHeight;
	public static int densityDpi;

	public static void setDisplay(int width, int height, int dpi) {
		screenWidth = width;
		screenHeight = height;
		densityDpi = dpi;
	}
}
