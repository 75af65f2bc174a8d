/*
 * Shows the full text of one item, given by the "tid" extra. LoadLongTextTask fetches the detail
 * through Controller on a background thread. On code 200 it renders raw_content with highlighting
 * and clickable links; on code 600 it shows a failure message. While a load runs, the waiting view
 * and progress bar are visible and the reload button is hidden. onPostExecute restores them
 * whatever the code, so a failed load can be retried. The right title-bar button starts a fresh
 * task with the same tid.
 */
package net.daldelia.t;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.datasource.MBlogDetailDataSource;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.utils.MBlogHelper;
import net.daldelia.t.utils.Utils;

public class LookCommentLongTextActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_longtext;
	private LinearLayout ll_wait;
	private String tid;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.look_comment_longtext_activity);
        super.setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.comment_longtext), getString(R.string.main_reload));
        init();
        
        tid =  getIntent().getStringExtra("tid");
        // A missing extra leaves tid null, and that null is passed on to the request.
        new LoadLongTextTask().execute(tid);

        
	}
	
	private void init(){
		tv_longtext = (TextView)findViewById(R.id.tv_lookLongText);
		
		ll_wait = (LinearLayout)findViewById(R.id.ll_lookCommentLongtext_middle_waiting);
		ll_wait.setVisibility(View.VISIBLE);
	}
	

	@Override
	protected void handleTitleBarEvent(int whichButton) {
		// 1: 左侧返回按钮, 0: 右侧刷新按钮
		if (whichButton == LEFT_BUTTON) {
			finish();
		}else if(whichButton == RIGHT_BUTTON){
			// A new task is created for each reload because an AsyncTask instance can be executed
			// only once.
			new LoadLongTextTask().execute(tid);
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
	
	public class LoadLongTextTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Set on the background thread only when the code is 200. onPostExecute reads it only in
		 * that case, after doInBackground has finished.
		 */
		public MBlog mBlog;

		@Override
		protected Integer doInBackground(String... tids) {
			String tid = tids[0];
			MBlogDetailDataSource mBlogDetailDataSource = Controller.getInstance(LookCommentLongTextActivity.this).getMBlogDetail(tid);
			if(mBlogDetailDataSource.code == 200){
				mBlog = mBlogDetailDataSource.mblogDetail;
			}
			return mBlogDetailDataSource.code;
		}

		@Override
		protected void onPostExecute(Integer code) {
			if(code==200){
				// Html.fromHtml followed by toString strips the markup, so only plain text reaches
				// highlightContent. The transparent highlight color hides the pressed-link
				// background. Codes other than 200 and 600 leave the text unchanged.
				Spanned spanned = Html.fromHtml(mBlog.raw_content); 
		        // 处理高亮显示的地方 
		        CharSequence c = MBlogHelper.getInstance(LookCommentLongTextActivity.this).highlightContent(spanned.toString()); 
		        // 处理链接点击事件 
		        tv_longtext.setText(c); 
		        tv_longtext.setMovementMethod(LinkMovementMethod.getInstance()); 
		        tv_longtext.setHighlightColor(getResources().getColor(R.color.transparent)); 
		        tv_longtext.setLinkTextColor(getResources().getColor(R.color.color_juhuang));
			}else if(code==600){
				Utils.showToast(LookCommentLongTextActivity.this, R.string.load_lonttext_fail, Toast.LENGTH_SHORT);
				tv_longtext.setText(getResources().getString(R.string.load_comment_longtext_fail));
			}
			
			// These run for every code, so the reload button comes back and the waiting view goes
			// away even after a failure.
			ly.rightButton.setVisibility(View.VISIBLE);
			ly.progressBar.setVisibility(View.GONE);
			ll_wait.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			ll_wait.setVisibility(View.VISIBLE);
			ly.rightButton.setVisibility(View.GONE);
			ly.progressBar.setVisibility(View.VISIBLE);
		}
	}
	
}
