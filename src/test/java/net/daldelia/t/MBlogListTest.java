/*
 * Tests of the post list screen MBlogListActivity with the stub server and zhangsan signed in.
 * open builds a list from an Intent and polls its isFirstLoading flag, which clears once the first
 * request ends, whether it failed or not. listIntent packs the list type and its parameters the
 * way the app's own screens do. The tests cover the more row, the three server failure paths, and
 * posting into a channel or a group from the list's right button. The static helpers are also used
 * by MBlogRowTest and MainTabTest.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.ChannelCategoryGlobal;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.models.Channel;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;
import net.daldelia.t.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MBlogListTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
	}

	/** Opens a list as Utils.show* and the other screens do, and waits for its first page. */
	static MBlogListActivity open(Intent intent) {
		MBlogListActivity list = Robolectric.buildActivity(MBlogListActivity.class, intent).setup().get();
		// The failing cases below also depend on this flag clearing, or open would wait forever.
		TestSupport.waitUntil(() -> !list.isFirstLoading);
		return list;
	}

	static ListView listOf(MBlogListActivity list) {
		return (ListView) list.findViewById(R.id.lv_mblog);
	}

	/**
	 * Parameters are a flat array: a name followed by its value, for example "topic", "无人".
	 */
	static Intent listIntent(ApiUtils.MBlogListType type, String... params) {
		return new Intent(RuntimeEnvironment.getApplication(), MBlogListActivity.class)
				.putExtra(MBlogListActivity.EXTRA_LIST_TYPE, type).putExtra(MBlogListActivity.EXTRA_PARAMS, params);
	}

	@Test
	public void moreRowAppendsTheNextPageAndGoesAtTheLast() {
		// Six new posts plus the server's own give the 12 of the home list.
		for (int i = 1; i <= 6; i++) {
			Controller.getInstance(app).publishMBlog(new MBlogParam(app, "第" + i + "条", null));
		}
		ListView lv = listOf(open(listIntent(ApiUtils.MBlogListType.MBlogListTypeHome)));
		// 12 posts: the first page of 10, newest first, and the more row.
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("第6条", ((MBlog) lv.getAdapter().getItem(0)).raw_content);
		// The more row is position 10, and its item is null.
		assertNull(lv.getAdapter().getItem(10));

		View more = lv.getAdapter().getView(10, null, lv);
		lv.performItemClick(more, 10, 10);
		assertEquals(View.VISIBLE, more.findViewById(R.id.pbMoreWait).getVisibility());
		// 12 = the 10 posts already shown + the last 2. The more row is gone because this was the
		// last page.
		TestSupport.waitUntil(() -> lv.getAdapter().getCount() == 12);
		assertEquals("7", ((MBlog) lv.getAdapter().getItem(11)).tid);
	}

	@Test
	public void serverFailuresShowEmptyListToastOrSignIn() throws Exception {
		// 400: a topic nobody wrote about.
		assertEquals(0, listOf(open(listIntent(ApiUtils.MBlogListType.MBlogListTypeTopic, "topic", "无人"))).getCount());

		// 13: the token is no longer valid.
		AccountUtils.get(app).token = "expired";
		MBlogListActivity list = open(listIntent(ApiUtils.MBlogListType.MBlogListTypeHome));
		// The refused token sends the user to SwitchUserActivity to sign in again.
		assertEquals(SwitchUserActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		// 600: nothing listens.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", "http://127.0.0.1:" + socket.getLocalPort()).commit();
		open(listIntent(ApiUtils.MBlogListType.MBlogListTypeHome));
		assertEquals(app.getString(R.string.error_600), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void channelListWritesIntoItsChannel() {
		Channel channel = new Channel();
		channel.ch_id = "2";
		channel.ch_name = "摄影";
		// showChannelMBlogList starts the list from the application, so the started Intent is read
		// from the application's shadow.
		Utils.showChannelMBlogList(app, channel);
		Intent opened = shadowOf(app).getNextStartedActivity();
		ActivityController<MBlogListActivity> controller = Robolectric.buildActivity(MBlogListActivity.class, opened).setup();
		MBlogListActivity list = controller.get();
		TestSupport.waitUntil(() -> !list.isFirstLoading);
		assertEquals("2", ((MBlog) listOf(list).getAdapter().getItem(0)).tid);
		// Opening the channel list records its name in the static ChannelCategoryGlobal.
		assertEquals("摄影", ChannelCategoryGlobal.currentChannelName);

		// The same channel's list opened on top (a row's channel label) and closed: back in this one, the
		// new post goes to the channel, with its name on the channel button, and tops the list.
		Utils.showChannelMBlogList(app, channel);
		// A second list of the same channel is opened and destroyed. The pause and resume that
		// follow must bring the channel back for the first list.
		Robolectric.buildActivity(MBlogListActivity.class, shadowOf(app).getNextStartedActivity()).setup().destroy();
		controller.pause().resume();
		list.findViewById(R.id.base_right_button).performClick();
		Intent editorIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(EditorActivity.LauchMode.CHANNEL_NEW_BLOG,
				editorIntent.getSerializableExtra("net.daldelia.t.intent.extra.LAUCH_MODE"));
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
		assertEquals("摄影", ((TextView) editor.findViewById(R.id.select_channel)).getText().toString());
		((EditText) editor.findViewById(R.id.et_mblog)).setText("频道新帖");
		// Cleared so that the next started service is the publish started by this tap.
		shadowOf(app).clearStartedServices();
		editor.findViewById(R.id.base_right_button).performClick();
		Robolectric.buildService(PublishMblogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		TestSupport.waitUntil(() -> "频道新帖".equals(((MBlog) listOf(list).getAdapter().getItem(0)).raw_content));
		controller.destroy();
		// Destroying the channel list clears the static channel id.
		assertNull(ChannelCategoryGlobal.currentChannelId);
	}

	@Test
	public void newPostInAGroupGoesOnTopOfThatGroup() {
		// The group id travels twice: as the qid list parameter and as EXTRA_QUN_ID, which the
		// right button passes on to the editor.
		Intent intent = listIntent(ApiUtils.MBlogListType.MBlogListTypeQun, "qid", "1")
				.putExtra(MBlogListActivity.EXTRA_QUN_ID, "1");
		MBlogListActivity group = open(intent);
		// The home list is opened too, to show the new group post does not reach it.
		MBlogListActivity home = open(listIntent(ApiUtils.MBlogListType.MBlogListTypeHome));
		int homeCount = listOf(home).getCount();

		group.findViewById(R.id.base_right_button).performClick();
		Intent editorIntent = shadowOf(group).getNextStartedActivity();
		assertEquals("1", editorIntent.getStringExtra("net.daldelia.t.intent.extra.QUN_ID"));
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, editorIntent).setup().get();
		((EditText) editor.findViewById(R.id.et_mblog)).setText("小组新帖");
		shadowOf(app).clearStartedServices();
		editor.findViewById(R.id.base_right_button).performClick();
		Robolectric.buildService(PublishMblogService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// The group list grows by one post, to a count of 2.
		TestSupport.waitUntil(() -> listOf(group).getCount() == 2);
		assertEquals("小组新帖", ((MBlog) listOf(group).getAdapter().getItem(0)).raw_content);
		assertEquals(homeCount, listOf(home).getCount());
	}
}
