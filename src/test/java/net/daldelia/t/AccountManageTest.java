/*
 * Drives the account manager screen against the test server, with setUp starting the server and
 * signing in the first test account before each test. One test opens the add form from the list,
 * signs in a second account, then reopens the manager and picks the first row to switch back,
 * checking both the stored account and the LOGIN action that is started. The other test turns on
 * edit mode, deletes the current account and expects a RELOGIN start and an empty account list.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import net.daldelia.t.logic.AccountLogic;
import net.daldelia.t.utils.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {
	@Before
	public void setUp() {
		TestSupport.startServer();
		TestSupport.signIn("zhangsan", "123456");
	}

	private AccountManageActivity open() {
		return Robolectric.buildActivity(AccountManageActivity.class).setup().get();
	}

	private ListView list(AccountManageActivity activity) {
		return (ListView) activity.findViewById(R.id.lvAccountManager);
	}

	@Test
	public void addAnAccountThenSwitchBack() {
		// The row after the accounts adds one: a second sign-in on the form it opens.
		AccountManageActivity manage = open();
		shadowOf(list(manage)).performItemClick(1);
		Intent add = shadowOf(manage).getNextStartedActivity();
		SwitchUserActivity form = Robolectric.buildActivity(SwitchUserActivity.class, add).setup().get();
		TestSupport.signIn(form, "lisi", "123456");
		assertEquals("李四", AccountUtils.get(form).nick);

		manage = open();
		// Three rows: the two signed-in accounts plus the add row.
		assertEquals(3, list(manage).getAdapter().getCount());
		shadowOf(list(manage)).performItemClick(0);
		Intent login = shadowOf(manage).getNextStartedActivity();
		assertEquals("net.daldelia.t.action.LOGIN", login.getAction());
		// Switching back sets the first account both in AccountUtils and as AccountLogic's current
		// account, whose uid is 1.
		assertEquals("张三", AccountUtils.get(manage).nick);
		assertEquals("1", new AccountLogic(manage).getCurrent().uid);
	}

	@Test
	public void deletingTheCurrentAccountGoesToRelogin() {
		AccountManageActivity manage = open();
		// The title bar's right button turns on edit mode, which gives each row its delete button;
		// populateItems then builds the rows so that getChildAt(0) exists.
		manage.ly.rightButton.performClick();
		shadowOf(list(manage)).populateItems();
		list(manage).getChildAt(0).findViewById(R.id.btn_account_delete).performClick();
		Intent relogin = shadowOf(manage).getNextStartedActivity();
		assertEquals("net.daldelia.t.action.RELOGIN", relogin.getAction());
		// Exactly one activity is started by the delete, so nothing else opens after the relogin
		// screen.
		assertNull(shadowOf(manage).getNextStartedActivity());
		// Read through a new AccountLogic on the application context rather than through the
		// activity's own state.
		assertEquals(0, new AccountLogic(RuntimeEnvironment.getApplication()).getList().size());
	}
}
