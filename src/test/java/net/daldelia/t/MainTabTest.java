/*
 * Tests of MainTabActivity started from the Intent that signIn returns: each tab opens its screen,
 * a second tap on home reloads it, and an added account's sign-in reloads the tab lists for that
 * account. The home list is the MBlogListActivity held by HomeMblogFragmentActivity. The messages
 * tab is read through firstTid, because its list is loaded asynchronously.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.fragment.HomeMblogFragmentActivity;
import net.daldelia.t.models.MBlog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void tabsOpenTheirScreensHomeReloadsAndFollowsTheSignIn() {
		// With this value the tabs open on the channel tab.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("first_customization", 2).commit();
		ActivityController<MainTabActivity> controller = Robolectric
				.buildActivity(MainTabActivity.class, TestSupport.signIn("zhangsan", "123456")).setup();
		MainTabActivity main = controller.get();
		assertEquals(ChannelTabActivity.class, main.getCurrentActivity().getClass());
		RadioGroup radios = (RadioGroup) main.findViewById(R.id.main_radio);
		// Indexed by the number in each radio button's tag, from radio_button0 to radio_button4.
		Class<?>[] screens = { HomeMblogFragmentActivity.class, ChannelTabActivity.class, SquareActivity.class,
				MessageGroupActivity.class, MoreActivity.class };
		for (int i : new int[] { 2, 3, 4, 0 }) {
			radios.findViewWithTag("radio_button" + i).performClick();
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}
		MBlogListActivity home = ((HomeMblogFragmentActivity) main.getCurrentActivity()).homeMblogList;
		TestSupport.waitUntil(() -> !home.isFirstLoading);
		radios.findViewWithTag("radio_button3").performClick();
		MessageGroupActivity messages = (MessageGroupActivity) main.getCurrentActivity();
		MessageGroupActivity.btnTitleComment.performClick();
		// zhangsan's newest comment is post 10.
		TestSupport.waitUntil(() -> firstTid(messages).equals("10"));
		radios.findViewWithTag("radio_button0").performClick();
		// The home list was loaded before the messages tab opened; switching back does not change
		// its 6 rows.
		assertEquals(6, list(home).getCount());

		// Tapped again, home loads the new post and its badge goes.
		Controller.getInstance(app).publishMBlog(new MBlogParam(app, "新的一条", null));
		View badge = main.findViewById(R.id.tv_noticeHomeScrollAllNumber);
		// The badge is forced visible so that its hiding by the reload can be seen.
		badge.setVisibility(View.VISIBLE);
		radios.findViewWithTag("radio_button0").performClick();
		TestSupport.waitUntil(() -> list(home).getCount() == 7);
		assertEquals("新的一条", ((MBlog) list(home).getAdapter().getItem(0)).raw_content);
		assertEquals(View.GONE, badge.getVisibility());

		// An added account signs in: the home list is theirs (李四 follows only 张三).
		Intent add = new Intent(app, SwitchUserActivity.class).putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", 1);
		Intent login = TestSupport.signIn(Robolectric.buildActivity(SwitchUserActivity.class, add).setup().get(),
				"lisi", "123456");
		// The sign-in Intent arrives as a new Intent between pause and resume, as it would for a
		// running MainTabActivity, and the home list reloads for lisi: 5 posts.
		controller.pause().newIntent(login).resume();
		TestSupport.waitUntil(() -> list(home).getCount() == 5);
		assertEquals("6", ((MBlog) list(home).getAdapter().getItem(4)).tid);
		// So are the comments on the messages tab.
		radios.findViewWithTag("radio_button3").performClick();
		// lisi's newest comment is post 11.
		TestSupport.waitUntil(() -> firstTid(messages).equals("11"));
	}

	/** The first post of the list the messages tab shows, or "" while it is empty. */
	private static String firstTid(MessageGroupActivity messages) {
		ListView lv = list((MBlogListActivity) messages.getCurrentActivity());
		// The more row's item is null, so it counts as empty too.
		return lv.getCount() > 0 && lv.getAdapter().getItem(0) != null ? ((MBlog) lv.getAdapter().getItem(0)).tid : "";
	}

	private static ListView list(MBlogListActivity activity) {
		return MBlogListTest.listOf(activity);
	}
}
