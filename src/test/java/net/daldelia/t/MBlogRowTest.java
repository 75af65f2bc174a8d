/*
 * Tests of the post rows in zhangsan's home list. row opens that list once per test, scans it from
 * position 0 for a tid and builds a new row view each call, so a row always reflects the current
 * preferences and item state. A tid missing from the first page reaches the more row's null item
 * and throws. started reads the Intent a row tap started from the application's shadow, where the
 * starts from row views are recorded. The tests cover what a row shows, where its taps lead, the
 * dig rules, browse mode 3 and the image viewer.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.MicroblogServer;

/** The rows of zhangsan's home list (posts 1 and 4 his, 2 by 李四 dug by him, 3 by Amy). */
@RunWith(RobolectricTestRunner.class)
public class MBlogRowTest {
	private Application app;
	private ListView home;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
	}

	private View row(String tid) {
		if (home == null) {
			home = MBlogListTest.listOf(MBlogListTest.open(MBlogListTest.listIntent(ApiUtils.MBlogListType.MBlogListTypeHome)));
		}
		for (int i = 0;; i++) {
			if (((MBlog) home.getAdapter().getItem(i)).tid.equals(tid)) {
				return home.getAdapter().getView(i, null, home);
			}
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void rowShowsThePostAndOpensWhatItNames() {
		// Set before the row is built, since each getView reads the font size.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putFloat("mblog_font_size", 18f).commit();
		View amy = row("3");
		assertEquals("Amy", text(amy, R.id.tvNick));
		assertEquals(View.VISIBLE, amy.findViewById(R.id.ivVipPic).getVisibility());
		TextView content = (TextView) amy.findViewById(R.id.tvContent);
		Spanned span = (Spanned) content.getText();
		ClickableSpan[] links = span.getSpans(0, span.length(), ClickableSpan.class);
		assertEquals("@张三", span.subSequence(span.getSpanStart(links[0]), span.getSpanEnd(links[0])).toString());
		assertEquals("#周末#", span.subSequence(span.getSpanStart(links[1]), span.getSpanEnd(links[1])).toString());
		// The text size in pixels must equal 18 sp on this display, within 0.01.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics()),
				content.getTextSize(), 0.01);
		amy.findViewById(R.id.ivAuthor).performClick();
		ListView amysPosts = MBlogListTest.listOf(MBlogListTest.open(started()));
		assertEquals(2, amysPosts.getCount());
		assertEquals("3", ((MBlog) amysPosts.getAdapter().getItem(1)).uid);

		View lisi = row("2");
		// Post 2 has two images, which the viewer later counts as 1/2.
		assertEquals("2", text(lisi, R.id.tvMblogImageTips));
		assertEquals("1", text(lisi, R.id.tv_mblogDetailComNum));
		assertEquals("1", text(lisi, R.id.tv_mblogDetailRecNum));
		assertEquals("1", text(lisi, R.id.tv_mblogDetailDigNum));
		lisi.findViewById(R.id.tv_whichChannel).performClick();
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeChannel,
				started().getSerializableExtra(MBlogListActivity.EXTRA_LIST_TYPE));

		View forward = row("4");
		assertTrue(text(forward, R.id.tvTime).endsWith("分钟前"));
		// The same day a year before is last year's, not today's.
		MBlog old = (MBlog) home.getAdapter().getItem(0);
		Calendar yearAgo = Calendar.getInstance();
		yearAgo.add(Calendar.YEAR, -1);
		old.addtime = String.valueOf(yearAgo.getTimeInMillis());
		// The same day exactly one year ago is shown as last year's date, with the 去年 prefix.
		assertTrue(text(home.getAdapter().getView(0, null, home), R.id.tvTime).startsWith("去年"));
		assertTrue(text(forward, R.id.tvForwardContent).startsWith("@李四 : 新买的相机"));
		// The row's forward button opens the editor in FORWARD mode, with this post's tid.
		forward.findViewById(R.id.rl_Rec).performClick();
		Intent editor = started();
		assertEquals(EditorActivity.LauchMode.FORWARD, editor.getSerializableExtra("net.daldelia.t.intent.extra.LAUCH_MODE"));
		assertEquals("4", editor.getStringExtra("net.daldelia.t.intent.extra.TID"));
	}

	@Test
	public void digAddsAtOnceAndRefusesOwnDugAndSignedOut() {
		View amy = row("3");
		amy.findViewById(R.id.rl_dig).performClick();
		assertEquals("1", text(amy, R.id.tv_mblogDetailDigNum));
		// Waits for the server to report the dig as stored, so the taps below meet a known state.
		TestSupport.waitUntil(() -> Controller.getInstance(app).checkMblogDig("3").code == 200);

		row("1").findViewById(R.id.rl_dig).performClick();
		// A post of one's own cannot be dug.
		assertEquals(app.getString(R.string.can_not_dig_owm_mblog), ShadowToast.getTextOfLatestToast());
		row("2").findViewById(R.id.rl_dig).performClick();
		// Post 2 is already dug by zhangsan.
		assertEquals(app.getString(R.string.diged_mblog), ShadowToast.getTextOfLatestToast());
		// Post 2 is already dug, yet the signed-out message is what shows, so the sign-in check
		// comes before the dug check.
		Constants.IS_LOGIN = false;
		row("2").findViewById(R.id.rl_dig).performClick();
		assertEquals("您还没有登录,请登录再进行此操作", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void browseModeThreeHidesFacesAndImages() {
		// Set before row builds the view, which reads browse_mode each time.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("browse_mode", 3).commit();
		View lisi = row("2");
		assertEquals(View.GONE, lisi.findViewById(R.id.ivAuthor).getVisibility());
		assertEquals(View.GONE, lisi.findViewById(R.id.rlMBlogImage).getVisibility());
	}

	@Test
	public void imageViewerSwipesSavesAndCloses() throws Exception {
		row("2").findViewById(R.id.ivMblog).performClick();
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, started()).setup().get();
		TextView counter = (TextView) viewer.findViewById(R.id.tvMorePic);
		assertEquals("1/2", counter.getText().toString());

		// A swipe to the left shows the next image.
		long t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals("2/2", counter.getText().toString());

		viewer.findViewById(R.id.btnSave).performClick();
		TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		// The toast's text starts with the success message formatted with an empty path. Removing
		// that prefix leaves the path of the saved file.
		String saved = ShadowToast.getTextOfLatestToast().substring(app.getString(R.string.tips_save_image_success, "").length());
		// The saved file must be exactly as long as the pic3.png resource the stub server serves.
		assertEquals(MicroblogServer.class.getResourceAsStream("pic3.png").readAllBytes().length, new File(saved).length());

		// A down and an up at the same point is a tap, and a tap closes the viewer.
		t = SystemClock.uptimeMillis();
		viewer.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
		viewer.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 200, 0));
		assertTrue(viewer.isFinishing());
	}
}
