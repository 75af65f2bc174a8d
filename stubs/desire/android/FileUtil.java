// Working replacement of the outside helper library "desire" (desire.android.FileUtil): only the
// member the app calls.
package desire.android;

import android.os.Environment;

public class FileUtil {
	public static boolean hasSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
