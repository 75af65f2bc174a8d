/*
 * Walks the square tab and the screens it opens: search, find people, hot topics, groups and the
 * scan result. Each test signs in as zhangsan and builds MainTabActivity with first_customization
 * 3 so the square is the current tab. It taps an entry, then builds the next activity from the
 * intent the application recorded. Server replies arrive later, so lists are read only after
 * TestSupport.waitUntil sees the expected count or loading flag. The static helpers join a list's
 * rows into one space-separated string, so a whole list is compared in one assertion.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Arrays;

import net.daldelia.t.cache.DataCache;
import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.models.Qun;
import net.daldelia.t.models.Topic;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.zxing.ZxingResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SquareTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
	}

	/** The square tab as MainTabActivity shows it first; topNotice is MainTabActivity's TOP_NOTICE. */
	private SquareActivity square(int topNotice) {
		// With first_customization 3, MainTabActivity opens on the square, which the cast on the
		// result relies on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("first_customization", 3).commit();
		// With TOP_NOTICE 1 the tab activity starts TopMblogListActivity by itself, as the first
		// test checks.
		Intent main = new Intent(app, MainTabActivity.class).putExtra("net.daldelia.t.TOP_NOTICE", topNotice);
		return (SquareActivity) Robolectric.buildActivity(MainTabActivity.class, main).setup().get().getCurrentActivity();
	}

	/** Taps the square's entry at position and returns what it starts. */
	private Intent entry(SquareActivity square, int position) {
		((ListView) square.findViewById(R.id.lv_square)).performItemClick(null, position, position);
		// Pops the application's queue; the result is null if the tap started nothing.
		return shadowOf(app).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// setup runs create, start and resume; the type parameter spares each caller a cast.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The texts of view id in the adapter's rows, space-separated. */
	static String texts(ListAdapter adapter, int id) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built without a recycled view or parent; an empty adapter gives an empty
			// string, and trim drops the trailing space.
			s.append(((TextView) adapter.getView(i, null, null).findViewById(id)).getText()).append(' ');
		}
		return s.toString().trim();
	}

	/** The topic names of a topic list's rows (a header row is skipped). */
	private static String topics(ListAdapter adapter) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The header row's item is null and skipped, so an adapter of 4 rows yields 3 names,
			// such as "读书 摄影 周末".
			if (adapter.getItem(i) != null) {
				s.append(((Topic) adapter.getItem(i)).topicName).append(' ');
			}
		}
		return s.toString().trim();
	}

	/** The red part of the first result's name. */
	private static String red(ListView results) {
		Spanned name = (Spanned) ((TextView) results.getAdapter().getView(0, null, results)
				.findViewById(R.id.tv_topiclist_name)).getText();
		// Takes the first ForegroundColorSpan; a name without one throws
		// ArrayIndexOutOfBoundsException and fails the test.
		ForegroundColorSpan span = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		return name.subSequence(name.getSpanStart(span), name.getSpanEnd(span)).toString();
	}

	@Test
	public void entriesOpenTheirScreensAndTopNoticeTheTopPosts() {
		SquareActivity square = square(0);
		// Entries 0 to 4 open these classes in order; entry 5, the scanner, is recognised by its
		// action, since it names no class of this app.
		Class<?>[] screens = { SearchActivity.class, FindPeopleActivity.class, HotTopicListActivity.class,
				TopMblogListActivity.class, QunActivity.class };
		for (int i = 0; i < screens.length; i++) {
			assertEquals(screens[i].getName(), entry(square, i).getComponent().getClassName());
		}
		assertEquals("com.google.zxing.client.android.SCAN", entry(square, 5).getAction());

		square(1);
		assertEquals(TopMblogListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFindsPostsAndUsers() {
		// Search is opened from the intent the square's entry 0 starts.
		SearchActivity search = open(SearchActivity.class, entry(square(0), 0));
		EditText box = (EditText) search.findViewById(R.id.AutoCompleteTextView01);
		View go = search.findViewById(R.id.btnSearch);
		// A type picked before any keyword only chooses the type.
		((RadioButton) search.findViewById(R.id.rbSearchWeibo)).setChecked(true);
		box.setText("周末");
		go.performClick();
		// The results run as a child activity whose id is the type prefix plus the keyword, here
		// search_mblog周末.
		MBlogListActivity posts = (MBlogListActivity) search.getLocalActivityManager().getActivity("search_mblog周末");
		TestSupport.waitUntil(() -> !posts.isFirstLoading);
		assertEquals(2, ((ListView) posts.findViewById(R.id.lv_mblog)).getCount());

		// An empty keyword is refused and the results stay; clear empties the box.
		box.setText("");
		go.performClick();
		assertEquals(app.getString(R.string.tips_search_keyword_is_empty), ShadowToast.getTextOfLatestToast());
		// The results' decor view is still the container's first child, so the refused search did
		// not replace them.
		assertSame(posts.getWindow().getDecorView(), ((ViewGroup) search.findViewById(R.id.llContainer)).getChildAt(0));
		box.setText("李");
		search.findViewById(R.id.btnSearchClear).performClick();
		assertEquals("", box.getText().toString());

		// The keyword is typed before the user type is picked; the click then hosts the results
		// under search_user李.
		box.setText("李");
		((RadioButton) search.findViewById(R.id.rbSearchUser)).setChecked(true);
		go.performClick();
		ListView lvUsers = (ListView) search.getLocalActivityManager().getActivity("search_user李").findViewById(R.id.lv_member);
		TestSupport.waitUntil(() -> lvUsers.getCount() == 1);
		lvUsers.performItemClick(null, 0, 0);
		Intent user = shadowOf(app).getNextStartedActivity();
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeUser, user.getSerializableExtra(MBlogListActivity.EXTRA_LIST_TYPE));
		// The tapped user's posts are opened with params uid 2, 李四 in TestSupport's user table.
		assertEquals("[uid, 2]", Arrays.toString(user.getStringArrayExtra(MBlogListActivity.EXTRA_PARAMS)));
	}

	@Test
	public void findPeopleRowsListTheirUsers() {
		FindPeopleActivity find = open(FindPeopleActivity.class, entry(square(0), 1));
		// Rows 0 and 1 of the first list, then rows 0 and 1 of the second; i % 2 gives the
		// position and i < 2 the list.
		String[] expected = { "张三 李四 Amy 王五 Bob", "张三 Amy", "Amy", "王五 Bob" };
		for (int i = 0; i < 4; i++) {
			ListView rows = (ListView) find.findViewById(i < 2 ? R.id.GreatepoepleListView : R.id.InterestedListView);
			rows.performItemClick(null, i % 2, i % 2);
			FriendTabActivity users = open(FriendTabActivity.class, shadowOf(app).getNextStartedActivity());
			ListView lv = (ListView) users.findViewById(R.id.lv_member);
			// Each user list is read only once it has rows, since its users arrive from the
			// server.
			TestSupport.waitUntil(() -> lv.getCount() > 0);
			assertEquals(expected[i], texts(lv.getAdapter(), R.id.tv_friendlist_name));
		}
	}

	@Test
	public void hotTopicsSortedCachedRefreshedAndOpened() {
		Intent week = entry(square(0), 2);
		// Entry 2 passes TOPIC_TYPE 1, the list whose cache is saved as topic_week below.
		assertEquals(1, week.getIntExtra("net.daldelia.t.action.TOPIC_TYPE", 0));
		HotTopicListActivity topics = open(HotTopicListActivity.class, week);
		ListView lv = (ListView) topics.findViewById(R.id.lv_topiclist);
		// 4 adapter rows are the header and 3 topics.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 4);
		assertEquals("读书 摄影 周末", topics(lv.getAdapter()));

		// A new topic shows only after a refresh; the cache is shown first.
		Controller.getInstance(app).publishMBlog(new MBlogParam(app, "听 #音乐#", null));
		HotTopicListActivity again = open(HotTopicListActivity.class, week);
		ListView lv2 = (ListView) again.findViewById(R.id.lv_topiclist);
		TestSupport.waitUntil(() -> lv2.getAdapter().getCount() == 4);
		again.findViewById(R.id.iv_topbar_refresh).performClick();
		TestSupport.waitUntil(() -> lv2.getAdapter().getCount() == 5);
		assertEquals("读书 摄影 音乐 周末", topics(lv2.getAdapter()));

		// Position 1 is the first topic after the header; its intent carries topic 读书.
		lv2.performItemClick(null, 1, 0);
		assertEquals("[topic, 读书]", Arrays.toString(shadowOf(app).getNextStartedActivity()
				.getStringArrayExtra(MBlogListActivity.EXTRA_PARAMS)));

		// With no cache, a token failure sends the user to sign in.
		DataCache.getInstance(app).save("topic_week", null, false);
		AccountUtils.get(app).token = "expired";
		HotTopicListActivity failed = open(HotTopicListActivity.class, week);
		TestSupport.waitUntil(failed::isFinishing);
		assertEquals(SwitchUserActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void topicSearchMatchesPinyinInitialsAndOffersTheTextOnlyWhenPicking() {
		// found collects the search results for topic type 0 and type 1.
		String[] found = new String[2];
		for (int type = 0; type < 2; type++) {
			HotTopicListActivity topics = open(HotTopicListActivity.class,
					new Intent(app, HotTopicListActivity.class).putExtra("net.daldelia.t.action.TOPIC_TYPE", type));
			ListView lv = (ListView) topics.findViewById(R.id.lv_topiclist);
			TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 4);
			EditText search = (EditText) topics.findViewById(R.id.AutoCompleteTextView01);
			// sy matches 摄影 by pinyin initials; type 0 also lists the typed text itself first,
			// giving "sy 摄影", while type 1 lists only 摄影.
			search.setText("sy");
			ListView results = (ListView) topics.findViewById(R.id.lv_serchlist);
			found[type] = topics(results.getAdapter());
			if (type == 1) {
				// The match is red, by pinyin initials and by Chinese.
				assertEquals("摄影", red(results));
				// A Chinese keyword turns only the matching character red.
				search.setText("影");
				assertEquals("影", red(results));
			}
		}
		assertEquals("sy 摄影", found[0]);
		assertEquals("摄影", found[1]);
	}

	@Test
	public void groupCategoriesGroupsPagingAndAGroupsPosts() throws Exception {
		QunActivity qun = open(QunActivity.class, entry(square(0), 4));
		ListView cats = (ListView) qun.findViewById(R.id.lv_qunCategory);
		// Two categories, shown with their group counts 2 and 12.
		TestSupport.waitUntil(() -> cats.getCount() == 2);
		assertEquals("兴趣 同城", texts(cats.getAdapter(), R.id.tv_qunCategoryName));
		assertEquals("(2) (12)", texts(cats.getAdapter(), R.id.tv_qunCategoryNum));

		ListView groups = (ListView) qun.findViewById(R.id.lv_qun);
		cats.performItemClick(null, 1, 0);
		// The category with 12 groups first shows 11 rows: 10 groups and a more row at position
		// 10.
		TestSupport.waitUntil(() -> groups.getCount() == 11);
		// The row of the open group 上海, recycled for the closed 北京, drops its status.
		View open = groups.getAdapter().getView(1, null, groups);
		assertEquals("北京", ((Qun) groups.getAdapter().getItem(0)).name);
		// Passing the open group's row as the recycled view checks that a closed group's status
		// comes out empty.
		assertEquals("", ((TextView) groups.getAdapter().getView(0, open, groups).findViewById(R.id.weiqunlist_item_status)).getText().toString());
		View more = groups.getAdapter().getView(10, null, groups);
		groups.performItemClick(more, 10, 10);
		// The more row's progress is visible right after the tap, before the next page arrives.
		assertEquals(View.VISIBLE, more.findViewById(R.id.pbMoreWait).getVisibility());
		// After paging there are 12 rows, the last group 苏州 at position 11.
		TestSupport.waitUntil(() -> groups.getCount() == 12);
		assertEquals("苏州", ((Qun) groups.getAdapter().getItem(11)).name);

		// Back leaves the group list for the categories, so the other category can be picked.
		qun.onBackPressed();
		cats.performItemClick(null, 0, 0);
		TestSupport.waitUntil(() -> groups.getCount() == 2);
		groups.performItemClick(null, 0, 0);
		MBlogListActivity posts = open(MBlogListActivity.class, shadowOf(app).getNextStartedActivity());
		TestSupport.waitUntil(() -> !posts.isFirstLoading);
		// The first group's post list is expected to start with tid 6.
		assertEquals("6", ((MBlog) ((ListView) posts.findViewById(R.id.lv_mblog)).getAdapter().getItem(0)).tid);
	}

	@Test
	public void scannedCodeOpensItsTextWithLinks() {
		SquareActivity square = square(0);
		Intent scan = entry(square, 5);
		// The scanner app answers as Android would.
		shadowOf(square).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "见 http://example.com/a"));
		// The square answers the scan result by starting ZxingResultActivity, built here from that
		// intent.
		ZxingResultActivity result = open(ZxingResultActivity.class, shadowOf(app).getNextStartedActivity());
		TextView tv = (TextView) result.findViewById(R.id.tv_zxingResult);
		assertEquals("见 http://example.com/a", tv.getText().toString());
		// The URL in the text becomes a URLSpan with that address, and the movement method makes
		// it tappable.
		assertEquals("http://example.com/a", ((Spanned) tv.getText()).getSpans(0, tv.length(), URLSpan.class)[0].getURL());
		assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
	}
}
