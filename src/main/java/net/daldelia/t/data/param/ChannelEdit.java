package net.daldelia.t.data.param;

/** The channel the editor publishes to: from the home list (publishTo*) or inside a channel (Channel_*). */
public class ChannelEdit {
	public static String publishToWhichChannel_ID;
	public static String wantPulishToWhichChannel_NAME;
	public static String Channel_publishToWhichChannel_ID;
	public static String Channel_wantPulishToWhichChannel_NAME;
	public static boolean isCanSelectChannel = true;
	public static boolean isFromChannel = false;
}
