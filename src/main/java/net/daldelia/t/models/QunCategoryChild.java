/*
 * One category's id and name plus the integer qun_num, serializable.
 */
package net.daldelia.t.models;

import java.io.Serializable;

public class QunCategoryChild implements Serializable {
	private static final long serialVersionUID = 1L;

	public String cat_id;
	public String cat_name;
	public int qun_num;
}
