package net.daldelia.t.datasource;

import net.daldelia.t.models.ChannelCategory;

/** The answer of one server call: the server's status code and the channel categories. */
public class ChannelCategoryDataSource {
	public int code;
	public ChannelCategory channelCategory = new ChannelCategory();
}
