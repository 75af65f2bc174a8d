package net.daldelia.t.datasource;

import net.daldelia.t.models.Version;

/** The answer of one server call: the server's status code (600 newer, 601 up to date, 500 failed) and the version. */
public class VersionDataSource {
	public int code;
	public Version v = new Version();
}
