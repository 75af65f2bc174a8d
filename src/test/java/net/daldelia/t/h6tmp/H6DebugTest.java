package net.daldelia.t.h6tmp;

import net.daldelia.t.MainTabActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class H6DebugTest {
	public static class Sub extends MainTabActivity {
		@Override
		public void onContentChanged() {
			new Throwable("H6 onContentChanged").printStackTrace(System.out);
			super.onContentChanged();
			Object h = ReflectionHelpers.getField(this, "mTabHost");
			System.out.println("H6 after occ host=" + h + " widget=" + ReflectionHelpers.getField(h, "mTabWidget"));
		}
	}
	@Test
	public void debug() {
		try { Robolectric.buildActivity(Sub.class).create(); } catch (Throwable t) { t.printStackTrace(System.out); }
	}
}
