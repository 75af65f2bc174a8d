/*
 * Builds the about screen under Robolectric and checks that its version label is the version_name
 * string formatted with the package's versionName, which the test build sets to 1.0.
 */
package net.daldelia.t;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void showsTheManifestVersionName() throws Exception {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
		TextView version = (TextView) about.findViewById(R.id.tvVersionName);
		assertEquals(about.getString(R.string.version_name, versionName), version.getText().toString());
		// Pins the value as well, since the first check alone would pass with any version name.
		assertEquals("1.0", versionName);
	}
}
