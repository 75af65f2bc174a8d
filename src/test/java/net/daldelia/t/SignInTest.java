/*
 * Exercises SwitchUserActivity's sign-in form against the server replacement, and for the
 * unreachable case calls Controller directly. A successful sign-in is checked through the started
 * MainTabActivity intent with the LOGIN action, the started TopNotificationService, the stored
 * account and Constants.IS_LOGIN. Refusals are checked through a toast, with no activity started.
 * setUp resets the server and clears the current account, so each test starts signed out.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.net.ServerSocket;

import net.daldelia.t.controller.Controller;
import net.daldelia.t.logic.AccountLogic;
import net.daldelia.t.models.Account;
import net.daldelia.t.service.TopNotificationService;
import net.daldelia.t.utils.AccountUtils;
import net.daldelia.t.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** The launcher's form, filled in and sent. */
	private SwitchUserActivity send(String name, String password) {
		SwitchUserActivity activity = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.etName)).setText(name);
		((EditText) activity.findViewById(R.id.etPassword)).setText(password);
		// No waiting here: callers wait for the server reply themselves, and the empty-password
		// case needs none.
		activity.findViewById(R.id.btnLogin).performClick();
		return activity;
	}

	@Test
	public void rightPasswordStoresTheAccountAndOpensTheTabs() {
		SwitchUserActivity activity = send("zhangsan", "123456");
		// peek leaves the intent queued so the next line can take it.
		TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("net.daldelia.t.action.LOGIN", started.getAction());
		// TopNotificationService is expected as the first started service of the application.
		assertEquals(TopNotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		Account stored = new AccountLogic(app).getCurrent();
		assertEquals("张三", stored.nick);
		assertEquals(true, Constants.IS_LOGIN);

		// Started again later, the launcher goes straight on with the stored account.
		AccountUtils.set(null);
		// No form is sent here: building the launcher with setup alone is expected to start
		// MainTabActivity.
		SwitchUserActivity again = Robolectric.buildActivity(SwitchUserActivity.class).setup().get();
		assertEquals(MainTabActivity.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(stored.token, AccountUtils.get(app).token);
	}

	@Test
	public void wrongPasswordShowsTheRefusal() {
		SwitchUserActivity activity = send("zhangsan", "654321");
		// The refusal comes from the server reply, so the toast is awaited.
		TestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.login_refused), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(AccountUtils.get(app));
	}

	@Test
	public void emptyPasswordIsRefusedWithoutACall() {
		// Checked right after the click without any wait, so the toast has to come before any
		// server call could return.
		SwitchUserActivity activity = send("zhangsan", "");
		assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void callsFailWith600WhenNothingListens() throws Exception {
		// Binding port 0 gets a free port; closing it at once leaves a port where nothing listens.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("server_url", "http://127.0.0.1:" + port).commit();
		// The same unreachable server gives 600 from login but 500 from checkVersion.
		assertEquals(600, Controller.getInstance(app).login("zhangsan", "123456").code);
		assertEquals(500, Controller.getInstance(app).checkVersion().code);
	}
}
