package net.daldelia.t;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import net.daldelia.t.service.PublishMblogService;
import net.daldelia.t.utils.AccountUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.MicroblogServer;

/**
 * Helpers for the tests. The server replacement's users (stubs/stubserver/data.txt), name / password / nick (uid):
 * zhangsan / 123456 / 张三 (1, vip), lisi / 123456 / 李四 (2), amy / 123456 / Amy (3, vip),
 * wangwu / 123456 / 王五 (4), bob / 123456 / Bob (5).
 */
public class TestSupport {
	public static MicroblogServer server;

	/**
	 * Call in @Before: starts the server replacement once per JVM on a free loopback port, resets it to
	 * its data file, points "server_url" at it and leaves no account current.
	 */
	public static void startServer() {
		// An earlier test's publish cancels notice 0 three seconds after its result: let it end first.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof PublishMblogService.MyThread) {
				try {
					t.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		if (server == null) {
			server = MicroblogServer.start(0);
		}
		server.reset();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("server_url", "http://127.0.0.1:" + server.port()).commit();
		AccountUtils.set(null);
	}

	/**
	 * Signs in through SwitchUserActivity as a user would; returns the Intent it starts (MainTabActivity,
	 * LOGIN). The pollers it starts are taken off the application's started services.
	 */
	public static Intent signIn(String name, String password) {
		SwitchUserActivity activity = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
		return signIn(activity, name, password);
	}

	/** Fills in and sends the form of an open SwitchUserActivity; returns the Intent it starts. */
	public static Intent signIn(SwitchUserActivity activity, String name, String password) {
		((EditText) activity.findViewById(R.id.etName)).setText(name);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		// Robolectric keeps one queue of started activities for the whole application.
		shadowOf(activity.getApplication()).clearNextStartedActivities();
		activity.findViewById(R.id.btnLogin).performClick();
		final ShadowActivity shadow = shadowOf(activity);
		waitUntil(() -> shadow.peekNextStartedActivity() != null);
		shadowOf(activity.getApplication()).clearStartedServices();
		return shadow.getNextStartedActivity();
	}

	/** Idles the main looper until the condition holds; fails after about 10 seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting");
	}
}
