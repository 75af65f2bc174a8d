package net.daldelia.t.utils;

public class Constants {
	/** Pause between two polls of the server, in milliseconds. */
	public static long NOTIFICATION_TIME = 60000L;
	public static boolean OPERATION_SOUND = true;
	public static boolean IS_LOGIN = false;
	/** -1 in normal use; any other value (a notice started the tabs) opens the messages tab on the next resume. */
	public static int APP_IS_START = -1;
}
