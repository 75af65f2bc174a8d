/*
 * Tests the channel tab of the main tab screen, following and unfollowing channels, and the
 * editor's channel picker, all against the test server. The loaded and picked channels live in
 * static fields of ChannelCategoryGlobal and ChannelEdit, so reset clears them before and after
 * each test to keep one test's channels out of the next. Loads and follow requests finish in the
 * background, so each check that follows a load or a click first waits with TestSupport.waitUntil.
 * Lists are read through their adapters, and SquareTest.texts joins a list's row texts into one
 * space-separated string for comparison.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.ChannelEdit;
import net.daldelia.t.models.Account;
import net.daldelia.t.models.Channel;
import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
		// Also called here, not only by @After, so the first test starts clean even if static
		// channel state was set before it ran.
		reset();
	}

	/** Forgets the channels loaded and picked, before and after each test. */
	@After
	public void reset() {
		ChannelCategoryGlobal.clear();
		// Each chained assignment sets both fields to null.
		ChannelEdit.publishToWhichChannel_ID = ChannelEdit.wantPulishToWhichChannel_NAME = null;
		ChannelEdit.Channel_publishToWhichChannel_ID = ChannelEdit.Channel_wantPulishToWhichChannel_NAME = null;
	}

	/** The channel tab as MainTabActivity shows it first. */
	private ChannelTabActivity tab() {
		// The preference is written before the activity is built so that MainTabActivity can read
		// it while starting; getCurrentActivity then returns the tab it shows, cast to
		// ChannelTabActivity.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("first_customization", 2).commit();
		return (ChannelTabActivity) Robolectric.buildActivity(MainTabActivity.class, new Intent(app, MainTabActivity.class))
				.setup().get().getCurrentActivity();
	}

	/** The follow list of an open channel tab, once loaded. */
	private static ListView followList(ChannelTabActivity tab) {
		ListView lv = (ListView) tab.findViewById(R.id.lv_channelFollow);
		// The adapter is set only once the follow list has loaded, so a non-null adapter marks the
		// load as done.
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
		return lv;
	}

	private static Button button(ListView lv, int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so the
		// button reflects the adapter's current data even if no layout pass has run.
		return (Button) lv.getAdapter().getView(position, null, lv).findViewById(R.id.btnOperation);
	}

	@Test
	public void channelTabShowsTheFirstChannelsAndOpensOne() {
		Account me = AccountUtils.get(app);
		String token = me.token;
		// An invalid token makes the server refuse the tab's loads, which drives the failure
		// toast.
		me.token = "expired";
		tab();
		// The home tab's list is refused too, with its own toast.
		TestSupport.waitUntil(() -> ShadowToast.showedToast(app.getString(R.string.channel_load_fail)));

		me.token = token;
		// The restored token is saved so that the next tab() loads with it.
		AccountUtils.set(me);
		ListView first = (ListView) tab().findViewById(R.id.lv_channelFirst);
		// The server has two first-level channels; the wait ends once both rows are in.
		TestSupport.waitUntil(() -> first.getCount() == 2);
		assertEquals("新闻 摄影", SquareTest.texts(first.getAdapter(), R.id.menuText));
		// Clicking position 1 marks that row as selected, checked by its background resource, and
		// starts MBlogListActivity for the second channel, whose id is 2.
		first.performItemClick(null, 1, 0);
		assertEquals(R.drawable.menu_item_bg_sel, shadowOf(first.getAdapter().getView(1, null, first)
				.findViewById(R.id.ll_menu).getBackground()).getCreatedFromResId());
		// Read from the application shadow, so the started activity is found whichever context
		// starts it.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals("2", ((Channel) opened.getSerializableExtra(MBlogListActivity.EXTRA_CHANNEL)).ch_id);
	}

	@Test
	public void followThenUnfollowLeavesTheListsAsTheyWere() {
		ListView lv = followList(tab());
		assertEquals("旅行 美食 运动", SquareTest.texts(lv.getAdapter(), R.id.list_item));
		// Row 0 is a channel the first account already follows, so its button offers to unfollow.
		assertEquals(app.getString(R.string.cancle_follow), button(lv, 0).getText().toString());
		// Copied, because following and unfollowing change these global lists in place.
		List<String> ids = new ArrayList<String>(ChannelCategoryGlobal.myCh_Id);
		List<String> names = new ArrayList<String>(ChannelCategoryGlobal.myCh_Name);

		Button food = button(lv, 1);
		food.performClick();
		// No second tap is taken until the answer is in.
		assertFalse(food.isEnabled());
		TestSupport.waitUntil(() -> food.getText().toString().equals(app.getString(R.string.cancle_follow)));
		assertTrue(food.isEnabled());
		// Following row 1, with channel id 4, appends it to both lists and raises the count from 1
		// to 2.
		assertEquals("[3, 4] [旅行, 美食] 2", ChannelCategoryGlobal.myCh_Id + " " + ChannelCategoryGlobal.myCh_Name
				+ " " + ChannelCategoryGlobal.channelMyNum);
		// The server agrees: the first account now follows two channels.
		assertEquals(2, myChannelsOnServer());

		food.performClick();
		TestSupport.waitUntil(() -> food.getText().toString().equals(app.getString(R.string.follow)));
		// Unfollowing removes the id and the name again, matching the copies and bringing the
		// count back to 1.
		assertEquals(ids, ChannelCategoryGlobal.myCh_Id);
		assertEquals(names, ChannelCategoryGlobal.myCh_Name);
		assertEquals(1, ChannelCategoryGlobal.channelMyNum);
		assertEquals(1, myChannelsOnServer());
	}

	@Test
	public void afterAnotherSignInTheTabShowsThatAccountsChannels() {
		ChannelTabActivity tab = tab();
		ListView lv = followList(tab);
		assertEquals(app.getString(R.string.cancle_follow), button(lv, 0).getText().toString());

		// getParent returns the main tab screen because ActivityGroupShadows falls back to the
		// parent that LocalActivityManager set.
		MainTabActivity main = (MainTabActivity) tab.getParent();
		// Signs in the second account in LAUCH_MODE 1 and hands the intent that signIn returns to
		// the main screen's onNewIntent.
		main.onNewIntent(TestSupport.signIn(Robolectric.buildActivity(SwitchUserActivity.class, new Intent(app,
				SwitchUserActivity.class).putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", 1)).setup().get(), "lisi", "123456"));
		// Tapping the channel tab's radio button again makes the tab reload for the new account;
		// the same list view is reused, so lv stays valid.
		main.findViewById(R.id.main_radio).findViewWithTag("radio_button1").performClick();
		// The second account follows the channel in row 1, not the one in row 0, so the buttons
		// swap.
		TestSupport.waitUntil(() -> button(lv, 1).getText().toString().equals(app.getString(R.string.cancle_follow)));
		assertEquals(app.getString(R.string.follow), button(lv, 0).getText().toString());
	}

	private int myChannelsOnServer() {
		// Asks the server directly through Controller, with no parameters, for the signed-in
		// account's followed channels.
		return Controller.getInstance(app).getChannelCategory(new ArrayList<NameValuePair>()).channelCategory.mychannel.size();
	}

	@Test
	public void aFailedFollowChangesNothing() {
		ListView lv = followList(tab());
		// 美食 was followed meanwhile elsewhere, so the server refuses to follow it again.
		Controller.getInstance(app).addChannelFavorite("4");
		Button food = button(lv, 1);
		food.performClick();
		// The server's refusal only shows a toast: the button still offers to follow, and the
		// globals keep channel 3 alone with a count of 1.
		TestSupport.waitUntil(() -> "关注失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(app.getString(R.string.follow), food.getText().toString());
		assertEquals("[3] 1", ChannelCategoryGlobal.myCh_Id + " " + ChannelCategoryGlobal.channelMyNum);
	}

	@Test
	public void theEditorsChannelPickSendsThePostToThatChannel() {
		// Two runs: in NEW_BLOG mode the picker lists only the followed channel and row 0 is
		// picked; in CHANNEL_NEW_BLOG mode it lists all five and row 3 is picked. picked holds the
		// id of each picked channel, used to find the post on the server.
		EditorActivity.LauchMode[] modes = { EditorActivity.LauchMode.NEW_BLOG, EditorActivity.LauchMode.CHANNEL_NEW_BLOG };
		String[] lists = { "旅行", "新闻 摄影 旅行 美食 运动" };
		int[] rows = { 0, 3 };
		String[] picked = { "3", "4" };
		for (int m = 0; m < 2; m++) {
			EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, new Intent(app, EditorActivity.class)
					.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", modes[m])).setup().get();
			editor.findViewById(R.id.select_channel).performClick();
			ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
			// The picker's MODE extra equals the loop index, 0 and then 1.
			assertEquals(m, pick.intent.getIntExtra("net.daldelia.t.intent.extra.MODE", -1));

			GoodhereActivity goodhere = Robolectric.buildActivity(GoodhereActivity.class, pick.intent).setup().get();
			ListView lv = (ListView) goodhere.findViewById(R.id.lv_goodhere);
			TestSupport.waitUntil(() -> lv.getAdapter() != null);
			assertEquals(lists[m], SquareTest.texts(lv.getAdapter(), R.id.list_item));
			int row = rows[m];
			lv.performItemClick(null, row, row);
			// A click on a row ends the picker with result code 10; the test then hands its result
			// intent to the editor as SELECT_CHANNEL_OK.
			assertEquals(10, shadowOf(goodhere).getResultCode());
			shadowOf(editor).receiveResult(pick.intent, EditorActivity.SELECT_CHANNEL_OK, shadowOf(goodhere).getResultIntent());
			String name = ((Button) editor.findViewById(R.id.select_channel)).getText().toString();
			// The editor's channel button then shows the picked name, for example 美食 when m is 1
			// and row is 3.
			assertEquals(lists[m].split(" ")[row], name);

			editor.m_etMb.setText("发到" + name);
			editor.findViewById(R.id.base_right_button).performClick();
			// The editor only starts PublishMblogService; the test builds the service with that
			// intent and runs it with start id 1.
			Robolectric.buildService(PublishMblogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("ch_id", picked[m]));
			params.add(new BasicNameValuePair("page", "1"));
			// Polls the picked channel's first page until the new post shows up, since publishing
			// finishes in the background.
			TestSupport.waitUntil(() -> Controller.getInstance(app).getMBlogList(ApiUtils.MBlogListType.MBlogListTypeChannel,
					params).mblogs.listMBlog.stream().anyMatch(b -> b.raw_content.equals("发到" + name)));
		}

		// Another account signs in: the picker lists that account's channels.
		TestSupport.signIn(Robolectric.buildActivity(SwitchUserActivity.class, new Intent(app, SwitchUserActivity.class)
				.putExtra("net.daldelia.t.intent.extra.LAUCH_MODE", 1)).setup().get(), "lisi", "123456");
		// Opened with no extras after the switch: the picker lists only the second account's
		// channel.
		GoodhereActivity theirs = Robolectric.buildActivity(GoodhereActivity.class, new Intent(app, GoodhereActivity.class))
				.setup().get();
		ListView lv = (ListView) theirs.findViewById(R.id.lv_goodhere);
		TestSupport.waitUntil(() -> lv.getAdapter() != null);
		assertEquals("美食", SquareTest.texts(lv.getAdapter(), R.id.list_item));
	}
}
