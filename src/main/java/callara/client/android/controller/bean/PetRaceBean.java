/*
 * Serializable pet race holding an int id and a name.
 */
package callara.client.android.controller.bean;

import java.io.Serializable;

public class PetRaceBean implements Serializable{
	private static final long serialVersionUID = -4136781851754139288L;

	public int id;
	public String name;
}
