/*
 * Base class for screens built on BaseLayout, a wrapper that adds a title bar and wait tips around
 * a content layout. A subclass calls setView with its layout resource. setView records the display
 * size and density in MyApplication, installs the BaseLayout and registers this activity as click
 * listener on six title-bar views. onClick maps the clicked view to one of the button constants
 * and passes it to the abstract handleTitleBarEvent. setView must run before the other helpers:
 * setTitleBar skips quietly when there is no layout, but showTitleBar, the wait tips and
 * setTitleMessage use ly directly.
 */
package net.daldelia.t;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.view.BaseLayout;

import org.apache.http.NameValuePair;

public abstract class BaseActivity extends Activity implements
		View.OnClickListener {

	/**
	 * These ids are the values handleTitleBarEvent receives. For example, a click on ly.tvInfo
	 * arrives as MIDDLE_BUTTON (5).
	 */
	public static final int RIGHT_BUTTON = 0;
	public static final int LEFT_BUTTON = 1;
	public static final int BG_BUTTON1 = 2;
	public static final int BG_BUTTON2 = 3;
	public static final int BG_BUTTON3 = 4;
	public static final int MIDDLE_BUTTON = 5;

	protected RelativeLayout titleBar;
	protected BaseLayout ly;
	public List<NameValuePair> otherParams = new ArrayList<NameValuePair>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Matches by object identity against the BaseLayout's views. A click on any other view is
	 * ignored.
	 */
	public void onClick(View v) {
		if (ly.leftButton == v) {
			handleTitleBarEvent(LEFT_BUTTON);
		} else if (ly.rightButton == v) {
			handleTitleBarEvent(RIGHT_BUTTON);
		} else if (ly.tvInfo == v) {
			handleTitleBarEvent(MIDDLE_BUTTON);
		} else if (ly.mButton1 == v) {
			handleTitleBarEvent(BG_BUTTON1);
		} else if (ly.mButton2 == v) {
			handleTitleBarEvent(BG_BUTTON2);
		} else if (ly.mButton3 == v) {
			handleTitleBarEvent(BG_BUTTON3);
		}
	}

	protected abstract void handleTitleBarEvent(int buttonId);

	protected void setDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		Display d = getWindowManager().getDefaultDisplay();
		d.getMetrics(dm);
		// Stores the window width, height and densityDpi in MyApplication before the layout is
		// built.
		MyApplication.setDisplay(d.getWidth(), d.getHeight(), dm.densityDpi);
	}

	protected void setTitleBar(int buttonType, String lButtonText,
			String mTextInfo, String rButtonText) {
		// Before setView, ly is null and this call does nothing.
		if (ly == null) {
			return;
		}
		ly.setButtonTypeAndInfo(buttonType, lButtonText, mTextInfo, rButtonText);
	}

	protected void showTitleBar(boolean isShow) {
		if (isShow) {
			ly.viewTitleBar.setVisibility(View.VISIBLE);
		} else {
			ly.viewTitleBar.setVisibility(View.GONE);
		}
	}

	protected void setView(int resId) {
		setDisplay();
		ly = new BaseLayout(this, resId);
		this.setContentView(ly);
		ly.leftButton.setOnClickListener(this);
		ly.tvInfo.setOnClickListener(this);
		ly.rightButton.setOnClickListener(this);
		ly.mButton1.setOnClickListener(this);
		ly.mButton2.setOnClickListener(this);
		ly.mButton3.setOnClickListener(this);
	}

	public void showWaitTips(String sMessage) {
		ly.showWaitTips(sMessage);
	}

	public void showWaitTips(int iMessage) {
		showWaitTips(this.getString(iMessage));
	}

	public void cancelWaitTips() {
		ly.cancelWaitTips();
	}

	protected void showToast(int iTipsString) {
		Toast mToast = Toast.makeText(this, iTipsString, Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void setTitleMessage(String strMsg) {
		ly.tvInfo.setText(strMsg);
	}

	/**
	 * otherParams is public, so it is recreated here if it has been set to null before adding.
	 */
	public void setOtherParams(NameValuePair field) {
		if (otherParams == null) {
			otherParams = new ArrayList<NameValuePair>();
		}
		otherParams.add(field);
	}

	public List<NameValuePair> getOtherParams() {
		return otherParams;
	}

	/**
	 * Replaces the contents in place, so a list already returned by getOtherParams sees the new
	 * entries.
	 */
	public void resetOtherParams(List<NameValuePair> otherParams) {
		this.otherParams.clear();
		this.otherParams.addAll(otherParams);
	}

}
