/*
 * Shows the text of a scanned code under a title bar with a back button, and makes links in that
 * text clickable. It also reports the screen's resume and pause to Umeng analytics.
 */
package net.daldelia.t.zxing;

import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.daldelia.t.BaseActivity;
import net.daldelia.t.R;
import net.daldelia.t.utils.MBlogHelper;

public class ZxingResultActivity extends BaseActivity {
	
	private String result;
	private TextView tv_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setView(R.layout.zxing_result_activity);
		super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.scan_code_result), null);
		// The launching Intent must carry extras holding a "result" string. Without extras,
		// getExtras() returns null and this line throws.
		result = this.getIntent().getExtras().getString("result");
		tv_result = (TextView)findViewById(R.id.tv_zxingResult);
		Spannable content = MBlogHelper.getInstance(this).highlightContent(result);
        tv_result.setText(content);
        // Without LinkMovementMethod, spans in the text display but do not respond to taps.
        tv_result.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a tapped link from showing a colored press background.
        tv_result.setHighlightColor(getResources().getColor(R.color.transparent));
        tv_result.setLinkTextColor(getResources().getColor(R.color.mblog_link));
	}

	@Override
	protected void handleTitleBarEvent(int btnId)
	{
		switch(btnId)
		{
		// LEFT_BUTTON is the back button set up in onCreate.
		case LEFT_BUTTON:
			finish();
			break;
		}
	}
	
	/*实现统计时长功能  */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);       
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the onResume call so that each visit is counted as one timed session.
		MobclickAgent.onPause(this);
	}
}
