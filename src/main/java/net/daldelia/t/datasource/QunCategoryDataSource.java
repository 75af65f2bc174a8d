package net.daldelia.t.datasource;

import net.daldelia.t.models.QunCategory;

/** The answer of one server call: the server's status code and the group categories. */
public class QunCategoryDataSource {
	public int code;
	public QunCategory qunCategory = new QunCategory();
}
