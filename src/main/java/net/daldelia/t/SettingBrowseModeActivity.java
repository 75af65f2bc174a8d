/*
 * Settings screen for picking one of three browse modes and the post font size, both saved in
 * default shared preferences. A tap on a mode row stores its number and redraws the check icons
 * through setSelected. The seek bar turns progress into a size and previews it live while the user
 * drags. The size is saved only when the touch ends, and onResume moves the bar to the saved size.
 */
package net.daldelia.t;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class SettingBrowseModeActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {
	private LinearLayout llImageBrowseMode;
	private LinearLayout llScriptureBrowseMode;
	private LinearLayout llCharacterBrowseMode;

	private ImageView ivImageBrowseMode;
	private ImageView ivScriptureBrowseMode;
	private ImageView ivCharacterBrowseMode;

	// 1 = image, 2 = scripture, 3 = character
	private int browseMode = 1;

	/**
	 * Default shared preferences, holding the "browse_mode" int and the "mblog_font_size" float.
	 */
	private SharedPreferences sp;

	private TextView tvFontSize;
	private SeekBar sbFontSize;
	private TextView tvPreviewContent;
	/**
	 * Saved font size, read on create and updated when a drag ends.
	 */
	private float fontSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setView(R.layout.browse_mode);
		super.setTitleBar(1,
				getString(R.string.imageviewer_back),
				getString(R.string.moreitems_browsemode), null);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		browseMode = sp.getInt("browse_mode", 1);

		llImageBrowseMode = (LinearLayout) findViewById(R.id.llImageBrowseMode);
		llImageBrowseMode.setOnClickListener(this);
		ivImageBrowseMode = (ImageView) findViewById(R.id.ivImageBrowseMode);
		llScriptureBrowseMode = (LinearLayout) findViewById(R.id.llScriptureBrowseMode);
		llScriptureBrowseMode.setOnClickListener(this);
		ivScriptureBrowseMode = (ImageView) findViewById(R.id.ivScriptureBrowseMode);
		llCharacterBrowseMode = (LinearLayout) findViewById(R.id.llCharacterBrowseMode);
		llCharacterBrowseMode.setOnClickListener(this);
		ivCharacterBrowseMode = (ImageView) findViewById(R.id.ivCharacterBrowseMode);

		sbFontSize = (SeekBar) findViewById(R.id.sbFontSize);
		// Progress from 0 to 50 maps to sizes from 15.0 to 20.0 in steps of 0.1.
		sbFontSize.setMax(50);
		sbFontSize.setOnSeekBarChangeListener(this);

		fontSize = sp.getFloat("mblog_font_size", 15.0f);
		tvFontSize = (TextView) findViewById(R.id.tvFontSize);
		tvFontSize.setText("" + fontSize);
		tvPreviewContent = (TextView) findViewById(R.id.tvPreviewContent);
		tvPreviewContent.setTextSize(fontSize);

		setSelected();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// seek bar progress is the font size above 15, in tenths
		int progress = (int)((fontSize - 15.0f) * 10);
		// For a saved size of 17.5 this sets progress 25. When the value changes,
		// onProgressChanged runs and refreshes the label and the preview.
		sbFontSize.setProgress(progress);
	}
	
	/**
	 * Turns on the icon for browseMode and turns the other two off. A value outside 1 to 3 leaves
	 * the icons untouched.
	 */
	protected void setSelected() {
		switch (browseMode) {
		case 1:
			ivImageBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_on));
			ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			break;
		case 2:
			ivImageBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_on));
			break;
		case 3:
			ivImageBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
			ivCharacterBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_on));
			ivScriptureBrowseMode.setImageDrawable(getResources().getDrawable(
					R.drawable.btn_check_buttonless_off));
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

	@Override
	public void onClick(View v) {
		// Mode rows map to 1 image, 2 scripture and 3 character, the values setSelected checks.
		if (v == llImageBrowseMode || v == llCharacterBrowseMode
				|| v == llScriptureBrowseMode) {
			int browse = 1;
			if (v == llImageBrowseMode) {
				browse = 1;
			} else if (v == llScriptureBrowseMode) {
				browse = 2;
			} else if (v == llCharacterBrowseMode) {
				browse = 3;
			}

			SharedPreferences.Editor editor = sp.edit();
			editor.putInt("browse_mode", browse);
			browseMode = browse;
			setSelected();

			// commit writes the new mode to storage before the handler returns.
			editor.commit();
			editor.clear();
		} else {
			// Any other view is passed to the base class handler.
			super.onClick(v);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress 25 gives 15.0 + 2.5 = 17.5. Only the label and the preview change here; nothing
		// is saved.
		float size = 15.0f + progress / 10.0f;
		tvFontSize.setText("" + size);
		tvPreviewContent.setTextSize(size);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The size is recomputed from the final progress and saved, so a drag stores only its end
		// value.
		this.fontSize = 15.0f + seekBar.getProgress() / 10.0f;
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("mblog_font_size", fontSize);
		setSelected();
		editor.commit();
		editor.clear();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
