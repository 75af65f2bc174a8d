package net.daldelia.t.models;

import java.io.Serializable;

/** The newest version the server offers; mustUpgrade 1 allows no "next time". */
public class Version implements Serializable {
	private static final long serialVersionUID = 1L;

	public String version;
	public String upgradeTips;
	public String downloadUrl;
	public int mustUpgrade;
}
