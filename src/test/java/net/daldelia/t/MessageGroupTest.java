/*
 * Tests of the messages tab and the NoticeService poller: the comment, @ me and private message
 * lists, the badges on the tabs and the notice that opens the tabs on a list. The NoticeNumber
 * counters are static and outlive a test, so setUp zeroes them. A test that starts the poller
 * keeps it in poller, and tearDown destroys it so it stops before the next test. post swaps the
 * signed-in account for another user's just long enough to publish, so the screens under test
 * still belong to their own user.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.data.param.MBlogParam;
import net.daldelia.t.data.param.NoticeNumber;
import net.daldelia.t.fragment.HomeMblogFragmentActivity;
import net.daldelia.t.models.Account;
import net.daldelia.t.models.Friend;
import net.daldelia.t.models.MBlog;
import net.daldelia.t.service.NoticeService;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.ApiUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MessageGroupTest {
	private Application app;
	private ServiceController<NoticeService> poller;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Static counters, zeroed so one test's counts cannot show in the next.
		NoticeNumber.new_topic = NoticeNumber.at_new = NoticeNumber.comment_new = NoticeNumber.newpm = 0;
	}

	@After
	public void tearDown() {
		if (poller != null) {
			poller.destroy();
		}
	}

	/** Another user publishes a post. */
	private void post(String name, String content) {
		// Restored after publishing, so later requests from the open screens still use this test's
		// account.
		Account me = AccountUtils.account;
		AccountUtils.set(Controller.getInstance(app).login(name, "123456").account);
		Controller.getInstance(app).publishMBlog(new MBlogParam(app, content, null));
		AccountUtils.set(me);
	}

	/** The tabs after sign-in, on the home tab. */
	private MainTabActivity main() {
		// Signs in as bob; the tabs open on the home tab.
		return Robolectric.buildActivity(MainTabActivity.class, TestSupport.signIn("bob", "123456")).setup().get();
	}

	/** A badge's text, "" when hidden. */
	private static String text(MainTabActivity main, int id) {
		TextView tv = (TextView) main.findViewById(id);
		// A hidden badge reads as "", so the tests compare against "" to check that it has gone.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
	}

	private static MBlog row(MBlogListActivity list, int position) {
		TestSupport.waitUntil(() -> !list.isFirstLoading);
		return (MBlog) ((ListView) list.findViewById(R.id.lv_mblog)).getItemAtPosition(position);
	}

	@Test
	public void theThreeListsOfTheMessagesTab() {
		TestSupport.signIn("zhangsan", "123456");
		MessageGroupActivity group = Robolectric.buildActivity(MessageGroupActivity.class,
				new Intent(app, MessageGroupActivity.class).putExtra("net.daldelia.t.CENTER_NOTICE", 301)).setup().get();
		assertEquals(true, NoticeNumber.isInitMessageGroup);
		MBlogListActivity comments = (MBlogListActivity) group.getCurrentActivity();
		ListView lv = (ListView) comments.findViewById(R.id.lv_mblog);
		assertEquals("@张三 我也去", row(comments, 0).raw_content);
		View item = lv.getAdapter().getView(0, null, lv);
		// The row shows 回复张三 : ahead of the text, but raw_content keeps the text alone.
		assertEquals("回复张三 : @张三 我也去", ((TextView) item.findViewById(R.id.tvContent)).getText().toString());
		// Comment rows have no dig button.
		assertEquals(View.GONE, item.findViewById(R.id.rl_dig).getVisibility());

		MessageGroupActivity.btnTitleAt.performClick();
		assertEquals("Hello everyone! 周末一起爬山吗？@张三 #周末#",
				row((MBlogListActivity) group.getCurrentActivity(), 1).raw_content);

		// Messages: a tap on a friend opens the private messages with that friend.
		MessageGroupActivity.btnTitleMessage.performClick();
		FriendListActivity friends = (FriendListActivity) group.getCurrentActivity();
		ListView lvFriends = (ListView) friends.findViewById(R.id.lv_friendlist);
		TestSupport.waitUntil(() -> lvFriends.getCount() == 2);
		// The friend order is not fixed, so the position is picked by nick.
		int lisi = ((Friend) lvFriends.getItemAtPosition(0)).nick.equals("李四") ? 0 : 1;
		lvFriends.performItemClick(null, lisi, 0);
		// Opening the private messages leaves the messages tab open.
		assertFalse(group.isFinishing());
		MBlogListActivity pm = Robolectric.buildActivity(MBlogListActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		MBlog message = row(pm, 1);
		assertEquals("李四", message.nick);
		assertEquals("晚上吃饭吗？", message.raw_content);
	}

	@Test
	public void aNewMentionShowsItsCountUntilAtMeIsOpened() {
		MainTabActivity main = main();
		main.getTabHost().setCurrentTabByTag("message_tab");
		MessageGroupActivity group = (MessageGroupActivity) main.getCurrentActivity();
		MBlogListActivity at = (MBlogListActivity) group.getCurrentActivity();
		TestSupport.waitUntil(() -> !at.isFirstLoading);
		// Switched to comments, so the @ me list is not the one showing when the new mention
		// arrives.
		MessageGroupActivity.btnTitleComment.performClick();
		post("amy", "@Bob 周末爬山吗");

		// Flags 0 and startId 1; the service is destroyed in tearDown.
		poller = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
		TestSupport.waitUntil(() -> text(main, R.id.tv_noticeMessageAllNumber).equals("1"));
		assertEquals("@我(1)", MessageGroupActivity.btnTitleAt.getText().toString());
		ShadowNotificationManager notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// The mention notice has id 2, and its Intent carries CENTER_NOTICE 300.
		TestSupport.waitUntil(() -> notices.getNotification(2) != null);
		Notification notice = notices.getNotification(2);
		assertEquals(300, shadowOf(notice.contentIntent).getSavedIntent().getIntExtra("net.daldelia.t.CENTER_NOTICE", 0));
		// A comments notice tapped while the tabs are open shows the comments.
		main.onNewIntent(new Intent(app, MainTabActivity.class).putExtra("net.daldelia.t.CENTER_NOTICE", 301));
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeComment, ((MBlogListActivity) group.getCurrentActivity()).listType);

		// ACTION_AT_NEW reloads "@ me"; opening it clears the count.
		MessageGroupActivity.btnTitleAt.performClick();
		// Opening @ me reloads it and zeroes at_new, which hides the badge and drops the (1) from
		// the title.
		TestSupport.waitUntil(() -> text(main, R.id.tv_noticeMessageAllNumber).equals(""));
		assertEquals("@我", MessageGroupActivity.btnTitleAt.getText().toString());
		assertEquals(0, NoticeNumber.at_new);
		ListView lv = (ListView) group.getCurrentActivity().findViewById(R.id.lv_mblog);
		TestSupport.waitUntil(() -> lv.getCount() > 0);
		assertEquals("@Bob 周末爬山吗", ((MBlog) lv.getItemAtPosition(0)).raw_content);
	}

	@Test
	public void aNoticeStartsTheTabsOnItsListOnce() {
		TestSupport.signIn("bob", "123456");
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class,
				new Intent(app, MainTabActivity.class).putExtra("net.daldelia.t.CENTER_NOTICE", 301)).setup();
		MainTabActivity main = tabs.get();
		// The notice's 301 starts the tabs on the messages tab, with the comments list.
		assertEquals("message_tab", main.getTabHost().getCurrentTabTag());
		MessageGroupActivity group = (MessageGroupActivity) main.getCurrentActivity();
		assertEquals(ApiUtils.MBlogListType.MBlogListTypeComment, ((MBlogListActivity) group.getCurrentActivity()).listType);

		main.findViewById(R.id.main_radio).findViewWithTag("radio_button0").performClick();
		// After the user switches to home, a pause and resume does not apply the notice again.
		tabs.pause().resume();
		assertEquals("mblog_tab", main.getTabHost().getCurrentTabTag());
	}

	@Test
	public void homeBadgeShowsNAndTheHomeReloadHidesIt() {
		MainTabActivity main = main();
		MBlogListActivity home = ((HomeMblogFragmentActivity) main.getCurrentActivity()).homeMblogList;
		TestSupport.waitUntil(() -> !home.isFirstLoading);
		for (int i = 0; i < 10; i++) {
			// Ten posts by someone bob follows, enough for the badge to show N rather than a
			// number.
			post("zhangsan", "新帖" + i);
		}
		poller = Robolectric.buildService(NoticeService.class).create().startCommand(0, 1);
		TestSupport.waitUntil(() -> text(main, R.id.tv_noticeHomeScrollAllNumber).equals("N"));
		// New home posts leave the messages badge hidden.
		assertEquals("", text(main, R.id.tv_noticeMessageAllNumber));

		main.findViewById(R.id.main_radio).findViewWithTag("radio_button0").performClick();
		TestSupport.waitUntil(() -> text(main, R.id.tv_noticeHomeScrollAllNumber).equals(""));
	}
}
