package net.daldelia.t.datasource;

import net.daldelia.t.models.QunList;

/** The answer of one server call: the server's status code and one page of groups. */
public class QunListDataSource {
	public int code;
	public QunList qunList = new QunList();
}
