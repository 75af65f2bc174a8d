/*
 * Exercises the app's version check. Menu item 3 starts a check that shows a progress dialog and
 * then either an offer dialog or an "up to date" dialog. A NEW_VERSION broadcast raises the offer
 * dialog directly. Opening MainTabActivity runs a check by itself when the stored
 * "checkVersion_lastDate" is old enough, and a failed check shows a toast. Each test first signs
 * in and builds MainTabActivity from the sign-in intent through main().
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.File;
import java.net.ServerSocket;

import net.daldelia.t.logic.DownloadService;
import net.daldelia.t.utils.AppDirHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check against the server replacement (its version is 1.1, code 11; the app's 10). */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
	private Application app;
	private Intent login;
	private SharedPreferences pref;

	@Before
	public void setUp() {
		TestSupport.startServer();
		// The intent that signIn returns is the one main() opens MainTabActivity with.
		login = TestSupport.signIn("zhangsan", "123456");
		app = RuntimeEnvironment.getApplication();
		pref = PreferenceManager.getDefaultSharedPreferences(app);
	}

	private MainTabActivity main() {
		return Robolectric.buildActivity(MainTabActivity.class, login).setup().get();
	}

	/**
	 * Only the latest alert dialog is compared, so an earlier dialog with different text does not
	 * satisfy the wait.
	 */
	private static AlertDialog dialogSaying(String message) {
		TestSupport.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedIntoTheSaveDir() {
		MainTabActivity main = main();
		// Robolectric's clickMenuItem takes the menu item's id, and the item with id 3 starts the
		// version check.
		shadowOf((Activity) main).clickMenuItem(3);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		AlertDialog offer = dialogSaying("修复了一些问题，发图更快");
		// The "next time" button stays visible here. In mustUpgradeOffersNoNextTime it is GONE.
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the click's work, so the started download service is
		// recorded.
		shadowOf(Looper.getMainLooper()).idle();

		Intent download = shadowOf(app).getNextStartedService();
		// Other services can be queued ahead of DownloadService, so earlier entries are skipped
		// until it appears.
		while (!download.getComponent().getClassName().equals(DownloadService.class.getName())) {
			download = shadowOf(app).getNextStartedService();
		}
		assertTrue(download.getStringExtra("download_url").endsWith("/download/t-1.1.apk"));
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		File apk = new File(AppDirHelper.getNetInstance(app).getSaveDir(), "t-1.1.apk");
		String tips = app.getString(R.string.tips_download_success, apk.getAbsolutePath());
		// The download runs on its own. The success toast, which carries the file's absolute path,
		// is the sign that it finished.
		TestSupport.waitUntil(() -> tips.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(apk.length() > 0);
	}

	@Test
	public void mustUpgradeOffersNoNextTime() {
		main();
		// Code 600 is the status the server's checkVersion returns when it has a newer version.
		// The broadcast skips the server and goes straight to the dialog.
		app.sendBroadcast(new Intent("net.daldelia.t.action.NEW_VERSION")
				.putExtra("net.daldelia.t.intent.extra.CODE", 600)
				.putExtra("net.daldelia.t.intent.extra.MUST_UPGRADE", 1)
				.putExtra("net.daldelia.t.intent.extra.MODE", "auto"));
		AlertDialog offer = dialogSaying(app.getString(R.string.tips_upgrade));
		assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void upToDateIsToldOnlyWhenAskedAndTheWeeklyCheckRuns() {
		// With versionCode 11, the server's code is not greater than the app's, so checkVersion
		// answers 601, meaning up to date.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 11;
		// A week and a day since the last check: the start checks by itself and, up to date, shows nothing.
		long lastWeek = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		pref.edit().putLong("checkVersion_lastDate", lastWeek).commit();
		MainTabActivity main = main();
		// The automatic check reports its result with a NEW_VERSION broadcast. Idling the looper
		// afterwards lets the receivers run.
		TestSupport.waitUntil(this::hasVersionBroadcast);
		shadowOf(Looper.getMainLooper()).idle();
		// A later stored date shows that the automatic check ran and was recorded.
		assertTrue(pref.getLong("checkVersion_lastDate", 0) > lastWeek);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		shadowOf((Activity) main).clickMenuItem(3);
		// When the user asks, an up-to-date result is shown, unlike the silent automatic check
		// above.
		dialogSaying(app.getString(R.string.is_new_version));
	}

	private boolean hasVersionBroadcast() {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("net.daldelia.t.action.NEW_VERSION".equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void failedCheckShowsTheError() throws Exception {
		MainTabActivity main = main();
		// Binding to port 0 picks a free port. Closing the socket leaves that port with nothing
		// listening, so the check's connection fails.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		pref.edit().putString("server_url", "http://127.0.0.1:" + socket.getLocalPort()).commit();
		shadowOf((Activity) main).clickMenuItem(3);
		String error = app.getString(R.string.check_version_error);
		TestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}
}
