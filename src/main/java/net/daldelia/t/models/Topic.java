/*
 * A serializable topic record that holds only the topic's name.
 */
package net.daldelia.t.models;

import java.io.Serializable;

public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;

	public String topicName;
}
