/*
 * One page of Qun entries with page and page_next. The list starts empty.
 */
package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QunList implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<Qun> quns = new ArrayList<Qun>();
	public int page;
	public int page_next;
}
