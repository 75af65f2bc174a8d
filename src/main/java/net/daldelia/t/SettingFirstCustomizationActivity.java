/*
 * Settings screen for a three-way choice saved as "first_customization" in default shared
 * preferences. A tap on a row saves its number and redraws the check icons. The value read when
 * the screen opens is kept. If the screen is destroyed with a different choice, a toast asks the
 * user to restart the app so the setting takes effect.
 */
package net.daldelia.t;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class SettingFirstCustomizationActivity extends BaseActivity {
	private LinearLayout llFirstCustomization;
	private LinearLayout llChannelCustomization;
	private LinearLayout llSquareCustomization;

	private ImageView ivFirstCustomization;
	private ImageView ivChannelCustomization;
	private ImageView ivSquareCustomization;

	// 1 = following, 2 = channel, 3 = square
	private int first_customization;
	/**
	 * Value when the screen opened. onDestroy compares against it, so switching away and back
	 * again shows no toast.
	 */
	private int pre_customization;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.first_customization);
		super.setTitleBar(1,
				getString(R.string.imageviewer_back),
				getString(R.string.moreitems_first_customization), null);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Defaults to 1 when nothing is saved yet.
		first_customization = sp.getInt("first_customization", 1);
		pre_customization = first_customization;

		llFirstCustomization = (LinearLayout) findViewById(R.id.llFirstCustomization);
		llFirstCustomization.setOnClickListener(this);
		ivFirstCustomization = (ImageView) findViewById(R.id.ivFirstCustomization);

		llChannelCustomization = (LinearLayout) findViewById(R.id.llChannelCustomization);
		llChannelCustomization.setOnClickListener(this);
		ivChannelCustomization = (ImageView) findViewById(R.id.ivChannelCustomization);

		llSquareCustomization = (LinearLayout) findViewById(R.id.llSquareCustomization);
		llSquareCustomization.setOnClickListener(this);
		ivSquareCustomization = (ImageView) findViewById(R.id.ivSquareCustomization);

		setSelected();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shows a long toast asking for an app restart so the setting takes effect.
		if (first_customization != pre_customization) {
			Toast.makeText(this, "重启应用，设置生效", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == llFirstCustomization || v == llChannelCustomization
				|| v == llSquareCustomization) {
			// Rows map to 1, 2 and 3, the values setSelected checks and onDestroy compares.
			int browse = 1;
			if (v == llFirstCustomization) {
				browse = 1;
			} else if (v == llChannelCustomization) {
				browse = 2;
			} else if (v == llSquareCustomization) {
				browse = 3;
			}

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("first_customization", browse);
			first_customization = browse;
			setSelected();

			// commit saves the choice at once, but the restart toast waits until the screen is
			// destroyed.
			editor.commit();
			editor.clear();
		} else {
			// Any other view goes to the base class handler.
			super.onClick(v);
		}
	}

	/**
	 * Turns on only the icon that matches first_customization. A value outside 1 to 3 leaves all
	 * three as they are.
	 */
	private void setSelected() {
		switch (first_customization) {
		case 1:
			ivFirstCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_on));
			ivChannelCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivSquareCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			break;
		case 2:
			ivFirstCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivChannelCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_on));
			ivSquareCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			break;
		case 3:
			ivFirstCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivChannelCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivSquareCustomization.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_on));
			break;
		}
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		// LEFT_BUTTON is the back button set up in onCreate.
		switch (buttonId) {
		case LEFT_BUTTON:
			finish();
			break;
		}
	}
}
