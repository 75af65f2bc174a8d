// Working replacement of the outside helper library "desire" (desire.android.DeviceInfo): the
// device's name and system version, from android.os.Build.
package desire.android;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
	public static DeviceInfo getDeviceInfo(Context context) {
		return new DeviceInfo();
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public String getDeviceSoftwareVersion() {
		return "Android " + Build.VERSION.RELEASE;
	}
}
