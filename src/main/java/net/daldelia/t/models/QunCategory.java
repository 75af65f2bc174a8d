/*
 * Holds a list of group categories in the field frist, which starts empty.
 */
package net.daldelia.t.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QunCategory implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<QunCategoryChild> frist = new ArrayList<QunCategoryChild>();
}
