package net.daldelia.t.datasource;

/** The answer of one server call: the server's status code (200 dug, 400 not dug). */
public class CheckDigDataSource {
	public int code;
}
