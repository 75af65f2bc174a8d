/*
 * Holds channel state in static fields that the whole app shares: the loaded categories, a Channel
 * list and a count for each of the three kinds, id, name and purview strings for each kind, and
 * the channel that is open.
 */
package net.daldelia.t.data.param;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.daldelia.t.models.Channel;
import net.daldelia.t.models.ChannelCategory;

/** The channel categories last loaded, and the channel whose list is open. */
public class ChannelCategoryGlobal {
	public static ChannelCategory channelCategory;
	public static List<Channel> firstChannel;
	public static List<Channel> secondChannel;
	public static List<Channel> myChannel;
	public static int channelFirstNum;
	public static int channelSecondNum;
	public static int channelMyNum;
	/**
	 * These lists are created once here, and clear() empties them in place instead of replacing
	 * them, so any reference to them still points to the same list afterwards.
	 */
	public static List<String> firstCh_Id = new ArrayList<String>();
	public static List<String> firstCh_Name = new ArrayList<String>();
	public static List<String> firstPurview = new ArrayList<String>();
	public static List<String> secondCh_Id = new ArrayList<String>();
	public static List<String> secondCh_Name = new ArrayList<String>();
	public static List<String> secondPurview = new ArrayList<String>();
	public static List<String> myCh_Id = new ArrayList<String>();
	public static List<String> myCh_Name = new ArrayList<String>();
	public static List<String> myPurview = new ArrayList<String>();
	public static Channel currentChannel;
	public static String currentChannelId;
	public static String currentChannelName;

	/** Forgets the channels loaded, so that the next screen loads the signed-in account's own. */
	public static void clear() {
		channelCategory = null;
		// Only channelCategory and these nine string lists are reset. The Channel lists, the
		// counts and the current channel keep their values.
		for (List<String> l : Arrays.asList(firstCh_Id, firstCh_Name, firstPurview, secondCh_Id, secondCh_Name,
				secondPurview, myCh_Id, myCh_Name, myPurview)) {
			l.clear();
		}
	}
}
