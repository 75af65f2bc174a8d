/*
 * Shows the about screen: it installs the shared layout with a back-only title bar and fills the
 * version text from the app's version name. It also reports resume and pause to the Umeng
 * analytics agent.
 */
package net.daldelia.t;

import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.daldelia.t.utils.Utils;

public class AboutActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.abuout);
		super.setTitleBar(LEFT_BUTTON, getString(R.string.imageviewer_back),
				getString(R.string.title_about), null);
		TextView version = (TextView) findViewById(R.id.tvVersionName);
		// The version_name string is a format pattern, and Utils.getAppVersionName supplies its
		// single argument.
		version.setText(String.format(getString(R.string.version_name), Utils
				.getAppVersionName(this)));
	}

	@Override
	protected void handleTitleBarEvent(int eventId) {
		if (eventId == LEFT_BUTTON) {
			this.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
