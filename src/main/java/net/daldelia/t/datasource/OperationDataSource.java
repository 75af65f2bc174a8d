package net.daldelia.t.datasource;

/** The answer of one server call: the server's status code. */
public class OperationDataSource {
	public int code;
}
