package net.daldelia.t.data.param;

/** The row of the list whose detail is open. */
public class MblogListToMblogDetail {
	public static int whichPosition;
}
