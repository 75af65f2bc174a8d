/*
 * Drives the more tab and the settings screens it opens through Robolectric, signed in as zhangsan
 * against the server replacement that TestSupport starts and resets before each test. Each test
 * builds its own activities and clicks rows, menu items or views. It then checks what the
 * application recorded: the next started activity, dialogs, toasts, default preferences or stopped
 * services. Server replies and background work arrive later, so checks that depend on them sit
 * inside TestSupport.waitUntil conditions, which idle the main looper between polls.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import desire.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import net.daldelia.t.fragment.HomeMblogFragmentActivity;
import net.daldelia.t.service.NoticeService;
import net.daldelia.t.service.TopNotificationService;
import net.daldelia.t.utils.AppDirHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The more tab, the settings screens and exit. */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	private Application app;
	/**
	 * The MainTabActivity intent with the LOGIN action that signing in produced; each test that
	 * opens the tabs builds MainTabActivity from it.
	 */
	private Intent login;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		// Order matters: startServer clears the current account and points server_url at the
		// replacement, so signIn has to come after it.
		TestSupport.startServer();
		login = TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
		// The started-activity queue is application-wide, so it is emptied here and nextStarted
		// only sees what the test itself starts.
		shadowOf(app).clearNextStartedActivities();
	}

	/**
	 * Pops one entry from the application's queue, so each call consumes one started activity;
	 * with nothing started, getComponent throws NullPointerException.
	 */
	private String nextStarted() {
		return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void moreRowsOpenTheirScreens() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, login).setup().get();
		// The more tab is the radio button tagged radio_button4; getCurrentActivity then returns
		// the more screen the tab activity hosts.
		main.findViewById(R.id.main_radio).findViewWithTag("radio_button4").performClick();
		Activity more = main.getCurrentActivity();
		ListView rows = (ListView) more.findViewById(R.id.lvMore);
		Class<?>[] screens = { SettingActivity.class, SettingBrowseModeActivity.class,
				SettingFirstCustomizationActivity.class, AccountManageActivity.class, EditorActivity.class };
		// Rows 0 to 4 open these screens in this order; row 5 checks the version and row 6 opens
		// the about screen, so both are handled after the loop.
		for (int i = 0; i < screens.length; i++) {
			rows.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), nextStarted());
		}
		rows.performItemClick(null, 6, 6);
		assertEquals(AboutActivity.class.getName(), nextStarted());
		// Menu item 5 of the tab activity reaches the same about screen as row 6.
		shadowOf((Activity) main).clickMenuItem(5);
		assertEquals(AboutActivity.class.getName(), nextStarted());

		// Check version: its progress dialog, then the upgrade offer (the server has 1.1).
		rows.performItemClick(null, 5, 5);
		// The progress dialog is checked right after the click, without waiting; only the reply's
		// alert is awaited.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "修复了一些问题，发图更快".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void settingsClearTheCacheAndKeepTheSwitchesTheCodeReads() throws Exception {
		// A 3000-byte file under the app dir; the summary is expected as 2KB, below the 2.93 that
		// 3000 / 1024 gives.
		File cached = new File(AppDirHelper.getNetInstance(app).getAppDir(), "image/a");
		FileUtil.makesureParentExist(cached);
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[3000]);
		out.close();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("2KB", settings.findPreference("clear_cache").getSummary());
		assertTrue(((CheckBoxPreference) settings.findPreference("sound")).isChecked());

		ListView list = settings.getListView();
		// Row 0 is clear_cache: its summary is already 0KB after the click, while the deletion and
		// its dialog finish later, hence the wait.
		list.performItemClick(null, 0, 0);
		assertEquals("0KB", settings.findPreference("clear_cache").getSummary());
		TestSupport.waitUntil(() -> FileUtil.getDirSize(AppDirHelper.getNetInstance(app).getAppDir()) == 0
				&& !ShadowDialog.getLatestDialog().isShowing());

		// Rows 1 and 2 flip sound from on to off and fast_scroll from off to on; each getBoolean
		// default is the opposite value, so an unwritten key fails the check.
		list.performItemClick(null, 1, 1);
		list.performItemClick(null, 2, 2);
		// Under the keys PublishMblogService and HotTopicListActivity read.
		assertFalse(pref.getBoolean("sound", true));
		assertTrue(pref.getBoolean("fast_scroll", false));
	}

	@Test
	public void browseModeAndFontSizeShowInThePostLists() {
		// Set from the more tab while the home list is open; it shows them when it is back in front.
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, login).setup();
		MBlogListActivity home = ((HomeMblogFragmentActivity) tabs.get().getCurrentActivity()).homeMblogList;
		// The home list finishes its first load first, so the row checked later is built from
		// loaded posts.
		TestSupport.waitUntil(() -> !home.isFirstLoading);
		tabs.get().findViewById(R.id.main_radio).findViewWithTag("radio_button4").performClick();
		// Pausing here and resuming below takes the tabs out of the foreground while the settings
		// change, then back.
		tabs.pause();
		SettingBrowseModeActivity browse = Robolectric.buildActivity(SettingBrowseModeActivity.class).setup().get();
		// Character browse mode; the author picture is later expected to be GONE.
		browse.findViewById(R.id.llCharacterBrowseMode).performClick();
		SeekBar bar = (SeekBar) browse.findViewById(R.id.sbFontSize);
		bar.setProgress(25);
		// setProgress alone is not followed by a call to the listener's stop method, so it is
		// called by hand; progress 25 is expected to show as 17.5.
		browse.onStopTrackingTouch(bar);
		assertEquals("17.5", ((TextView) browse.findViewById(R.id.tvFontSize)).getText().toString());

		tabs.resume();
		tabs.get().findViewById(R.id.main_radio).findViewWithTag("radio_button0").performClick();
		ListView lv = MBlogListTest.listOf(home);
		// Row 0 is built without a recycled view, so it reflects the current settings.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.GONE, row.findViewById(R.id.ivAuthor).getVisibility());
		// 17.5 sp converted to pixels with the device's metrics, compared within 0.01 pixel.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17.5f, app.getResources().getDisplayMetrics()),
				((TextView) row.findViewById(R.id.tvContent)).getTextSize(), 0.01f);
	}

	@Test
	public void firstPageChoiceOpensThatTabNextStart() {
		ActivityController<SettingFirstCustomizationActivity> first = Robolectric
				.buildActivity(SettingFirstCustomizationActivity.class).setup();
		first.get().findViewById(R.id.llChannelCustomization).performClick();
		// The screen goes through pause, stop and destroy before the toast is read; a new
		// MainTabActivity built from the same login intent then shows whether the choice was
		// stored.
		first.pause().stop().destroy();
		assertEquals("重启应用，设置生效", ShadowToast.getTextOfLatestToast());

		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, login).setup().get();
		assertEquals(ChannelTabActivity.class, main.getCurrentActivity().getClass());
	}

	@Test
	public void exitStopsTheServicesAndCloses() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, login).setup().get();
		// Menu item 6 asks for confirmation; the main looper is idled after the positive button so
		// posted work runs before the checks.
		shadowOf((Activity) main).clickMenuItem(6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
		Set<String> stopped = new HashSet<String>();
		// The stopped-service queue is drained into a set, so the order of stops and any other
		// stopped services do not affect the checks.
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.contains(NoticeService.class.getName()));
		assertTrue(stopped.contains(TopNotificationService.class.getName()));
	}
}
