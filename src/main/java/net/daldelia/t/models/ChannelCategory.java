package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The channels of the three kinds: first level, second level and the user's own. */
public class ChannelCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Channel> first = new ArrayList<Channel>();
	public List<Channel> second = new ArrayList<Channel>();
	public List<Channel> mychannel = new ArrayList<Channel>();
}
