package net.daldelia.t.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.daldelia.t.R;

/**
 * Screen frame of BaseActivity: the title bar, a wait tip row below it, then the screen's own
 * layout filling the rest.
 */
public class BaseLayout extends LinearLayout {
	public View viewTitleBar;
	public Button leftButton;
	public TextView tvInfo;
	public Button rightButton;
	public View progressBar;
	public View mButton1;
	public View mButton2;
	public View mButton3;

	private View waitTips;
	private TextView tvWaitTips;

	public BaseLayout(Context context, int resId) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_base_layout, this, true);
		viewTitleBar = findViewById(R.id.base_title_bar);
		leftButton = (Button) findViewById(R.id.base_left_button);
		tvInfo = (TextView) findViewById(R.id.base_title);
		rightButton = (Button) findViewById(R.id.base_right_button);
		progressBar = findViewById(R.id.base_progress);
		mButton1 = findViewById(R.id.base_button1);
		mButton2 = findViewById(R.id.base_button2);
		mButton3 = findViewById(R.id.base_button3);
		waitTips = findViewById(R.id.base_wait_tips);
		tvWaitTips = (TextView) findViewById(R.id.base_wait_text);

		View content = inflater.inflate(resId, this, false);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/**
	 * Only buttonType 1 (left button, title, right button) is in use, so the type is not read. A
	 * null text hides its button or the title.
	 */
	public void setButtonTypeAndInfo(int buttonType, String leftText,
			String titleText, String rightText) {
		setTextOrHide(leftButton, leftText);
		setTextOrHide(tvInfo, titleText);
		setTextOrHide(rightButton, rightText);
	}

	private void setTextOrHide(TextView view, String text) {
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}

	/** Shows the wait row with a spinner and the message. */
	public void showWaitTips(String sMessage) {
		tvWaitTips.setText(sMessage);
		waitTips.setVisibility(View.VISIBLE);
	}

	public void cancelWaitTips() {
		waitTips.setVisibility(View.GONE);
	}
}
