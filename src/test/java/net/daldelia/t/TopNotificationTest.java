/*
 * Checks that TopNotificationService posts one notification for a new top post and that tapping it
 * leads through MainTabActivity to TopMblogListActivity. Before each test, setUp starts the test
 * server and signs in. The test shortens the static Constants.NOTIFICATION_TIME so the polling
 * service runs several times within the test, and its finally block puts the old value back.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import net.daldelia.t.models.MBlog;
import net.daldelia.t.service.TopNotificationService;
import net.daldelia.t.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TopNotificationTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void newTopPostIsAnnouncedOnceAndOpensTheTopList() throws Exception {
		long pause = Constants.NOTIFICATION_TIME;
		// This field is static and shared by every test in the JVM, which is why its old value is
		// saved just above and restored in the finally block.
		Constants.NOTIFICATION_TIME = 50;
		NotificationManager manager = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// startCommand(0, 1) passes no flags and start id 1.
		ServiceController<TopNotificationService> service = Robolectric.buildService(TopNotificationService.class)
				.create().startCommand(0, 1);
		Notification notification;
		try {
			TestSupport.waitUntil(() -> shadowOf(manager).size() == 1);
			// The service posts under notification id 1.
			notification = shadowOf(manager).getNotification(1);
			assertEquals("王五的长文", shadowOf(notification).getContentText());
			// Later polls find the same post: nothing new.
			manager.cancelAll();
			// At a 50 ms interval, about ten more polls fall within this sleep, and the size must
			// stay 0 through all of them.
			Thread.sleep(500);
			assertEquals(0, shadowOf(manager).size());
		} finally {
			// Destroying the service in finally stops its polling even when an assertion fails.
			service.destroy();
			Constants.NOTIFICATION_TIME = pause;
		}

		// The notification opens the tabs on the square, which opens the top posts.
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainTabActivity.class, intent).setup();
		// Robolectric records activities that MainTabActivity starts instead of launching them, so
		// the forward to the top list is read from the application's queue.
		Intent top = shadowOf(app).getNextStartedActivity();
		assertEquals(TopMblogListActivity.class.getName(), top.getComponent().getClassName());
		TopMblogListActivity list = Robolectric.buildActivity(TopMblogListActivity.class, top).setup().get();
		// The list loads in the background, so the test waits for the first load to finish before
		// counting rows.
		TestSupport.waitUntil(() -> !list.isFirstLoading);
		ListView lv = (ListView) list.findViewById(R.id.lv_mblog);
		assertEquals(2, lv.getCount());
		assertEquals("5", ((MBlog) lv.getAdapter().getItem(0)).tid);
		assertEquals(View.VISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_isLongText).getVisibility());
	}
}
