/*
 * A serializable record of one channel's id, name and purview.
 */
package net.daldelia.t.models;

import java.io.Serializable;

public class Channel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ch_id;
	public String ch_name;
	public String purview;
}
