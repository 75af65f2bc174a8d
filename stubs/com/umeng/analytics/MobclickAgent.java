// Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent): the app reports screen
// visits to that service, which is not rebuilt here, so both calls do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
