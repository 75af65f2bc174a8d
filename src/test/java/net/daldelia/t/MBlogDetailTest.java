/*
 * Robolectric tests of the post detail screen against the stub server, signed in as zhangsan
 * before each test. listed fetches a post through the user list, so the detail gets the same MBlog
 * a list row holds. open starts the detail with that post and blocks until at least one comment
 * row follows the head row. comment adds a comment through Controller before or while a screen is
 * open. The tests then check the header, comment order and paging, the dig state, the long-text
 * screen and the image enlarger, usually by reading the Intent each tap starts.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;

import net.daldelia.t.animation.Rotate3dAnimation;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.MBlogDetailParam;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.AppDirHelper;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class MBlogDetailTest {
	private Application app;

	@Before
	public void setUp() {
		// Started before signIn, so the sign-in and every later Controller call have a server to
		// reach.
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
	}

	/** The post as a list row carries it: one of uid's posts. */
	private MBlog listed(String uid, String tid) {
		// Asks the server for uid's posts and keeps the one whose tid matches; only that first
		// returned page is searched.
		for (MBlog m : Controller.getInstance(app).getMBlogList(ApiUtils.MBlogListType.MBlogListTypeUser,
				Collections.singletonList(new BasicNameValuePair("uid", uid))).mblogs.listMBlog) {
			if (m.tid.equals(tid)) {
				return m;
			}
		}
		// The message of the failure is the tid that was not found.
		throw new AssertionError(tid);
	}

	/** Opens the detail as a list row's comment button does; waits for the first page of its comments. */
	private MBlogDetailActivity open(MBlog mblog) {
		Intent intent = new Intent(app, MBlogDetailActivity.class)
				.putExtra(MBlogDetailActivity.EXTRA_PARAM, new MBlogDetailParam(mblog, mblog.root_topic));
		MBlogDetailActivity detail = Robolectric.buildActivity(MBlogDetailActivity.class, intent).setup().get();
		// Position 0 is the post's head row, so a count above 1 means the first comment row has
		// arrived. A post with no comments would make this wait never end, which is why several
		// tests call comment first.
		TestSupport.waitUntil(() -> list(detail).getCount() > 1);
		return detail;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_mblogDetail);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void comment(String tid, String content) {
		Controller.getInstance(RuntimeEnvironment.getApplication()).publishMBlog(
				new MBlogParam(RuntimeEnvironment.getApplication(), content, false, tid));
	}

	@Test
	public void detailShowsThePostAndFreshCommentsNewestFirst() {
		// Two comments are added before opening so their order can be checked: the later one, 第二,
		// must sit at position 1, just under the head.
		comment("4", "第一");
		comment("4", "第二");
		MBlogDetailActivity detail = open(listed("1", "4"));
		assertEquals("张三", text(detail, R.id.tv_detailNick));
		TextView content = (TextView) detail.findViewById(R.id.tv_detailContent);
		assertEquals("拍得真好 //@李四", content.getText().toString());
		// The only clickable span is the @李四 mention.
		assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);
		assertEquals("@李四 : 新买的相机拍的，大家看看 #摄影#", text(detail, R.id.tv_detailForward));
		assertEquals("2", text(detail, R.id.tv_mblogDetailComNum));
		ListView lv = list(detail);
		assertEquals("第二", ((MBlog) lv.getItemAtPosition(1)).raw_content);
		assertEquals("第一", ((MBlog) lv.getItemAtPosition(2)).raw_content);

		// A comment's face opens that user's posts.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_commentFace).performClick();
		// getNextStartedActivity removes the Intent it returns, so each later call sees the next
		// start.
		Intent user = shadowOf(detail).getNextStartedActivity();
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeUser, user.getSerializableExtra(MBlogListActivity.EXTRA_LIST_TYPE));

		// Forward opens the editor to forward; comment opens it to comment, and coming back shows it.
		detail.findViewById(R.id.tv_mblogDetailRecNum).performClick();
		Intent forward = shadowOf(detail).getNextStartedActivity();
		assertEquals(EditorActivity.LauchMode.FORWARD, forward.getSerializableExtra("net.daldelia.t.intent.extra.LAUCH_MODE"));
		detail.findViewById(R.id.tv_mblogDetailComNum).performClick();
		Intent editor = shadowOf(detail).getNextStartedActivity();
		assertEquals(EditorActivity.LauchMode.COMMENT, editor.getSerializableExtra("net.daldelia.t.intent.extra.LAUCH_MODE"));
		assertEquals("4", editor.getSerializableExtra("net.daldelia.t.intent.extra.TO_TID"));
		// The comment is added directly, and then the editor is reported as cancelled. The count
		// still reaches 3 (2 + 1), so coming back from the editor reloads the comments whatever
		// its result code.
		comment("4", "第三");
		shadowOf(detail).receiveResult(editor, Activity.RESULT_CANCELED, null);
		TestSupport.waitUntil(() -> text(detail, R.id.tv_mblogDetailComNum).equals("3"));
		assertEquals("第三", ((MBlog) lv.getItemAtPosition(1)).raw_content);

		// A comment published elsewhere on this post: COMMENT_NUM_CHANGEED.
		comment("4", "第四");
		// totid is "4", the post on screen, so the receiver reloads this detail.
		app.sendBroadcast(new Intent("net.daldelia.t.action.COMMENT_NUM_CHANGEED").putExtra("totid", "4"));
		TestSupport.waitUntil(() -> text(detail, R.id.tv_mblogDetailComNum).equals("4"));
		assertEquals("第四", ((MBlog) lv.getItemAtPosition(1)).raw_content);

		// The forward sent from the editor it opened counts too: FORWORD_NUM_CHANGEED.
		EditorActivity forwarding = Robolectric.buildActivity(EditorActivity.class, forward).setup().get();
		forwarding.m_etMb.setText("转一下");
		forwarding.findViewById(R.id.base_right_button).performClick();
		// Robolectric only records service starts, so the test creates and runs
		// PublishMblogService itself: flags 0, startId 1.
		Robolectric.buildService(PublishMblogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		// The forward count goes from 0 to 1 once the service publishes and the broadcast reaches
		// the detail.
		TestSupport.waitUntil(() -> text(detail, R.id.tv_mblogDetailRecNum).equals("1"));
	}

	@Test
	public void moreRowAppendsTheNextPage() {
		// Nine new comments plus the comments post 1 already has fill the first page of 10 and
		// spill onto a second page.
		for (int i = 1; i <= 9; i++) {
			comment("1", "评论" + i);
		}
		ListView lv = list(open(listed("1", "1")));
		// The head, 10 comments and the more row.
		assertEquals(12, lv.getCount());
		View more = lv.getAdapter().getView(11, null, lv);
		lv.performItemClick(more, 11, 0);
		// The spinner shows at once, before the next page arrives.
		assertEquals(View.VISIBLE, more.findViewById(R.id.pbMoreWait).getVisibility());
		// The count stays 12 because the one new comment takes the place of the more row, which
		// goes once the last page is in. The more row's item is null, so a non-null item at 11
		// means the page was appended.
		TestSupport.waitUntil(() -> lv.getCount() == 12 && lv.getItemAtPosition(11) != null);
		assertEquals("是啊，一起去吧", ((MBlog) lv.getItemAtPosition(11)).raw_content);
	}

	@Test
	public void digIsStoredAndCheckDigShowsADugPost() {
		// Post 3 gets a comment so that open's wait for a comment row can end.
		comment("3", "好");
		MBlogDetailActivity detail = open(listed("3", "3"));
		View dig = detail.findViewById(R.id.rl_dig);
		assertTrue(dig.isEnabled());
		dig.performClick();
		// The count shows 1 and the button is disabled straight after the tap, without waiting for
		// the server.
		assertEquals("1", text(detail, R.id.tv_mblogDetailDigNum));
		assertFalse(dig.isEnabled());
		// Waits until checkMblogDig for post 3 answers 200, the answer the test reads as the dig
		// being stored on the server.
		TestSupport.waitUntil(() -> Controller.getInstance(app).checkMblogDig("3").code == 200);

		// Opened again, CHECK_DIG finds it dug.
		MBlogDetailActivity again = open(listed("3", "3"));
		// The dig check runs after the screen is built, so the test waits for it to disable the
		// button.
		TestSupport.waitUntil(() -> !again.findViewById(R.id.rl_dig).isEnabled());
		assertEquals(R.drawable.icon_for_active,
				shadowOf(again.findViewById(R.id.iv_isDig).getBackground()).getCreatedFromResId());
		assertEquals(Color.RED, ((TextView) again.findViewById(R.id.tv_mblogDetailDigNum)).getCurrentTextColor());
	}

	@Test
	public void longTextOpensInFullAndAFailedLoadSaysSo() {
		// Gives post 5 a comment so that open's wait can end.
		comment("5", "好书");
		MBlogDetailActivity detail = open(listed("4", "5"));
		View link = detail.findViewById(R.id.tv_detailLongText);
		assertEquals(View.VISIBLE, link.getVisibility());
		link.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("5", intent.getStringExtra("tid"));

		// The long-text screen is built from the Intent the link sent, tid "5".
		LookCommentLongTextActivity look = Robolectric.buildActivity(LookCommentLongTextActivity.class, intent).setup().get();
		TextView text = (TextView) look.findViewById(R.id.tv_lookLongText);
		TestSupport.waitUntil(() -> text.getText().toString().endsWith("推荐给喜欢散步的朋友 #读书#"));
		// One clickable span, the #读书# topic at the end of the text.
		assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);

		// The reload with the server gone.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", "http://127.0.0.1:1").commit();
		look.ly.rightButton.performClick();
		TestSupport.waitUntil(() -> text.getText().toString().equals(look.getString(R.string.load_comment_longtext_fail)));
	}

	@Test
	public void imageLoadsItsOriginalAndEnlarges() {
		MBlogDetailActivity detail = open(listed("1", "1"));
		ImageView image = (ImageView) detail.findViewById(R.id.iv_detailImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		// The image loads asynchronously; a BitmapDrawable means the bitmap is in.
		TestSupport.waitUntil(() -> image.getDrawable() instanceof BitmapDrawable);
		image.performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		String url = intent.getStringExtra("url");
		// The original is already on disk, at the path derived from its url, before the enlarger
		// opens.
		assertTrue(new File(AppDirHelper.getNetInstance(app).getOriginalImagePath(url)).exists());

		ImageEnlargeActivity enlarge = Robolectric.buildActivity(ImageEnlargeActivity.class, intent).setup().get();
		ViewGroup zoom = (ViewGroup) enlarge.findViewById(R.id.zoomControls1);
		// The zoom control's first child zooms out and its second zooms in.
		View zoomOut = zoom.getChildAt(0), zoomIn = zoom.getChildAt(1);
		ImageView picture = (ImageView) enlarge.findViewById(R.id.tupian_chakan);
		for (int i = 0; i < 3; i++) {
			zoomIn.performClick();
		}
		// Three steps in reach the upper limit: zoom-in is disabled and the bitmap is 313 wide.
		assertFalse(zoomIn.isEnabled());
		assertEquals(313, bitmap(picture).getWidth());
		for (int i = 0; i < 3; i++) {
			zoomOut.performClick();
		}
		// Three steps back out reach the lower limit at 160 wide, where zoom-out is disabled.
		assertFalse(zoomOut.isEnabled());
		assertEquals(160, bitmap(picture).getWidth());
		enlarge.findViewById(R.id.iv_turnLeft).performClick();
		assertEquals(120, bitmap(picture).getWidth());
		picture.performClick();
		// A tap on the picture starts a Rotate3dAnimation on it.
		assertTrue(picture.getAnimation() instanceof Rotate3dAnimation);
	}

	/** Natively, an original that isn't there decodes to nothing: zoom and turns do nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void enlargeWithoutItsOriginal() {
		// No original was ever fetched for this url, and nothing answers on port 1.
		ImageEnlargeActivity enlarge = Robolectric.buildActivity(ImageEnlargeActivity.class,
				new Intent(app, ImageEnlargeActivity.class).putExtra("url", "http://127.0.0.1:1/gone.png")).setup().get();
		// Zoom-in, turn left and turn right are each tapped once.
		for (View button : new View[] { ((ViewGroup) enlarge.findViewById(R.id.zoomControls1)).getChildAt(1),
				enlarge.findViewById(R.id.iv_turnLeft), enlarge.findViewById(R.id.iv_turnRight) }) {
			button.performClick();
		}
		assertEquals(null, bitmap((ImageView) enlarge.findViewById(R.id.tupian_chakan)));
	}

	/**
	 * Casts the drawable to BitmapDrawable, so it only works while the view holds one. The
	 * enlarger without an original holds one whose bitmap is null.
	 */
	private static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
