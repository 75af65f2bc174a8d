/*
 * Shows one post as the list header, with its comments below. LoadTask drives the data: page 1
 * also fetches the post's detail again to refresh the counts, and later pages are appended through
 * the more row. Page 1 is reloaded on open, on return from the editor, and on the comment or
 * forward broadcast for this post's tid. Dig updates the counts on screen at once and then passes
 * the work to DigMblogAsyncTask; a CHECK_DIG task run on open sets the initial dig state. The
 * mblog object is shared: dig and LoadTask change its counts, and showCounts reads them.
 */
package net.daldelia.t;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.adapter.CommentAdapter;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.MBlogDetailParam;
import net.daldelia.t.datasource.MBlogDetailDataSource;
import net.daldelia.t.datasource.MBlogListDataSource;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.models.MBlogList;
import net.daldelia.t.task.DigMblogAsyncTask;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.MBlogHelper;
import net.daldelia.t.utils.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/** A post's detail: the post, its comments, comment / forward / dig. */
public class MBlogDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/** Serializable data.param.MBlogDetailParam. */
	public static final String EXTRA_PARAM = "net.daldelia.t.intent.extra.MBLOG_DETAIL_PARAM";

	private MBlog mblog;
	/**
	 * It starts empty so the adapter has a list before the first load; page 1 replaces it.
	 */
	private MBlogList comments = new MBlogList();
	private CommentAdapter adapter;
	private ListView lvComments;
	private TextView tvComNum, tvRecNum, tvDigNum, tvAddOne;
	private ImageView ivDig;
	private RelativeLayout rlDig;
	private String imageUrl;
	/** The group the post was opened in, or null. */
	private String qid;
	/**
	 * The handler is created on the UI thread and shared by the image loaders and the delayed
	 * hiding of the +1.
	 */
	private Handler handler = new Handler();

	/** A published comment or forward of this post reloads the comments and counts. */
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other posts are ignored; comparing from mblog.tid means a missing
			// extra simply fails to match.
			if (mblog.tid.equals(intent.getStringExtra("totid"))) {
				new LoadTask().execute(1);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.mblog_detail_activity);
		setTitleBar(1, getString(R.string.imageviewer_back), getString(R.string.mblog_detail), null);
		MBlogDetailParam param = (MBlogDetailParam) getIntent().getSerializableExtra(EXTRA_PARAM);
		// This stays null when the post was not opened in a group; it is passed on to the editor
		// and to the forward.
		qid = getIntent().getStringExtra("net.daldelia.t.intent.extra.QUN_ID");
		mblog = param.mblog;

		View head = getLayoutInflater().inflate(R.layout.mblog_detail_head, null);
		showPost(head, param.rootMBlog);
		lvComments = (ListView) findViewById(R.id.lv_mblogDetail);
		// The header is added before setAdapter; false keeps it unselectable, and
		// getItemAtPosition in onItemClick allows for its offset.
		lvComments.addHeaderView(head, null, false);
		adapter = new CommentAdapter(this, handler, comments);
		lvComments.setAdapter(adapter);
		lvComments.setOnItemClickListener(this);

		tvComNum = (TextView) findViewById(R.id.tv_mblogDetailComNum);
		tvRecNum = (TextView) findViewById(R.id.tv_mblogDetailRecNum);
		rlDig = (RelativeLayout) findViewById(R.id.rl_dig);
		ivDig = (ImageView) findViewById(R.id.iv_isDig);
		tvDigNum = (TextView) findViewById(R.id.tv_mblogDetailDigNum);
		tvAddOne = (TextView) findViewById(R.id.tv_addOneDigAda);
		tvComNum.setOnClickListener(this);
		tvRecNum.setOnClickListener(this);
		rlDig.setOnClickListener(this);
		// Until page 1 returns, the counts shown are the ones the opening screen passed in.
		showCounts();

		IntentFilter filter = new IntentFilter("net.daldelia.t.action.COMMENT_NUM_CHANGEED");
		filter.addAction("net.daldelia.t.action.FORWORD_NUM_CHANGEED");
		// Registered here and unregistered in onDestroy, matching the activity's lifetime.
		registerReceiver(commentReceiver, filter);
		new DigMblogAsyncTask(this, rlDig, ivDig, tvDigNum).execute("CHECK_DIG", mblog.tid);
		new LoadTask().execute(1);
	}

	/** Fills the head: author, text, long-text link, image, the forwarded post and the time. */
	private void showPost(View head, MBlog root) {
		ImageView ivFace = (ImageView) head.findViewById(R.id.iv_detailFace);
		Utils.setSmallHeadImage(this, mblog.face, mblog.face, ivFace, handler,
				BitmapFactory.decodeResource(getResources(), R.drawable.portrait));
		((TextView) head.findViewById(R.id.tv_detailNick)).setText(mblog.nick);
		showText((TextView) head.findViewById(R.id.tv_detailContent), mblog.raw_content);
		((TextView) head.findViewById(R.id.tv_detailTime)).setText(Utils.formatDate(mblog.addtime, this));

		View tvLongText = head.findViewById(R.id.tv_detailLongText);
		// Only a positive longtextid shows the link; otherwise the view keeps the layout's
		// visibility.
		if (mblog.longtextid > 0) {
			tvLongText.setVisibility(View.VISIBLE);
			tvLongText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MBlogDetailActivity.this, LookCommentLongTextActivity.class);
					intent.putExtra("tid", mblog.tid);
					startActivity(intent);
				}
			});
		}

		if (mblog.image_list.size() > 0) {
			ImageView ivImage = (ImageView) head.findViewById(R.id.iv_detailImage);
			ivImage.setVisibility(View.VISIBLE);
			// The URL is kept in a field so the click listener enlarges the same image that was
			// loaded.
			imageUrl = MBlogHelper.getFirstMBlogImageUrl(mblog.image_list, 102);
			Utils.setOriginalImage(this, imageUrl, imageUrl, ivImage, handler,
					getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, 0);
			ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MBlogDetailActivity.this, ImageEnlargeActivity.class);
					intent.putExtra("url", imageUrl);
					startActivity(intent);
				}
			});
		}

		if (root != null) {
			TextView tvForward = (TextView) head.findViewById(R.id.tv_detailForward);
			tvForward.setVisibility(View.VISIBLE);
			// A forwarded post is shown in the form "@nick : text", highlighted in the same way as
			// the main text.
			showText(tvForward, "@" + root.nick + " : " + root.raw_content);
		}
	}

	/** Highlighted text with clickable links. */
	private void showText(TextView tv, String text) {
		tv.setText(MBlogHelper.getInstance(this).highlightContent(text));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setLinkTextColor(getResources().getColor(R.color.mblog_link));
		tv.setHighlightColor(getResources().getColor(R.color.transparent));
	}

	/** The comment, forward and dig counts, as the list shows them. */
	private void showCounts() {
		// A zero count shows the word label instead of the number.
		tvComNum.setText(mblog.replys == 0 ? "评论" : String.valueOf(mblog.replys));
		tvRecNum.setText(mblog.forwards == 0 ? "转发" : String.valueOf(mblog.forwards));
		tvDigNum.setText(mblog.digcounts == 0 ? "赞" : String.valueOf(mblog.digcounts));
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity; any other view goes to BaseActivity's handler.
		if (v == tvComNum) {
			Intent intent = new Intent(this, EditorActivity.class);
			intent.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", EditorActivity.LauchMode.COMMENT);
			intent.putExtra("net.daldelia.t.intent.extra.TO_TID", mblog.tid);
			intent.putExtra("net.daldelia.t.intent.extra.QUN_ID", qid);
			// onActivityResult ignores both the request code and the result code, so every return
			// from the editor reloads.
			startActivityForResult(intent, 0);
		} else if (v == tvRecNum) {
			// The boolean tells the forward whether it is in a group, and qid names that group.
			Utils.forward(this, mblog.tid, qid != null, qid);
		} else if (v == rlDig) {
			dig();
		} else {
			super.onClick(v);
		}
	}

	/** As the list's dig: one's own post is refused; else +1 at once and ADD_DIG stores it. */
	private void dig() {
		// A post is one's own when its uid equals the signed-in account's uid.
		if (mblog.uid.equals(AccountUtils.account.uid)) {
			Utils.showToast(this, R.string.can_not_dig_owm_mblog, Toast.LENGTH_SHORT);
			return;
		}
		mblog.digcounts++;
		mblog.isDiged = true;
		tvDigNum.setText(mblog.digcounts + "");
		tvDigNum.setTextColor(Color.RED);
		ivDig.setBackgroundResource(R.drawable.icon_for_active);
		// Disabling the button makes further taps do nothing while this post shows as dug.
		rlDig.setEnabled(false);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.dig_num_add_one);
		tvAddOne.setVisibility(View.VISIBLE);
		tvAddOne.startAnimation(animation);
		// The +1 label is hidden 1000 ms after its animation starts.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tvAddOne.setVisibility(View.GONE);
			}
		}, 1000);
		// The task receives the views, the animation and the post itself, together with the
		// ADD_DIG command.
		new DigMblogAsyncTask(this, rlDig, ivDig, tvDigNum, tvAddOne, animation, mblog).execute("ADD_DIG", mblog.tid);
	}

	/** The more row loads the next page of comments. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item is the more row; taps on comment rows do nothing here.
		if (parent.getItemAtPosition(position) == null) {
			view.findViewById(R.id.pbMoreWait).setVisibility(View.VISIBLE);
			// page_next comes from the last page merged in by LoadTask.
			new LoadTask().execute(comments.page_next);
		}
	}

	/** Back from the editor: the comments and counts again. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from the editor reloads page 1, whether or not a comment was sent.
		new LoadTask().execute(1);
	}

	@Override
	protected void handleTitleBarEvent(int buttonId) {
		if (buttonId == LEFT_BUTTON) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(commentReceiver);
		super.onDestroy();
	}

	/** Loads a page of comments, newest first; page 1 also takes the post's fresh counts. */
	private class LoadTask extends AsyncTask<Integer, Void, MBlogListDataSource> {
		/**
		 * The page is kept so that onPostExecute knows whether to replace or append.
		 */
		private int page;
		private MBlogDetailDataSource detail;

		@Override
		protected MBlogListDataSource doInBackground(Integer... params) {
			page = params[0];
			Controller controller = Controller.getInstance(MBlogDetailActivity.this);
			if (page == 1) {
				// The detail is fetched only on page 1; for later pages detail stays null, so
				// onPostExecute leaves the counts alone.
				detail = controller.getMBlogDetail(mblog.tid);
			}
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("tid", mblog.tid));
			list.add(new BasicNameValuePair("page", String.valueOf(page)));
			return controller.getMBlogList(ApiUtils.MBlogListType.MBlogListTypeMBlogComment, list);
		}

		@Override
		protected void onPostExecute(MBlogListDataSource result) {
			// The counts are taken from the detail only when it answered 200.
			if (detail != null && detail.code == 200) {
				mblog.replys = detail.mblogDetail.replys;
				mblog.forwards = detail.mblogDetail.forwards;
				mblog.digcounts = detail.mblogDetail.digcounts;
				showCounts();
			}
			// Code 600 only shows a toast; the comments already held stay as they are.
			if (result.code == 600) {
				Utils.showToast(MBlogDetailActivity.this, R.string.error_600, Toast.LENGTH_SHORT);
			} else if (page == 1) {
				// Page 1 replaces the list with the result's list.
				comments = result.mblogs;
			} else if (result.code == 200) {
				comments.listMBlog.addAll(result.mblogs.listMBlog);
				comments.page = result.mblogs.page;
				comments.page_next = result.mblogs.page_next;
			}
			// The list is set again because page 1 may have replaced the comments object.
			adapter.setMBlogList(comments);
			adapter.notifyDataSetChanged();
		}
	}
}
