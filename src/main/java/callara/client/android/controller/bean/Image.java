/*
 * Serializable picture entry with path, thumbnail, name and time, whose equality and hash both
 * ignore the case of path.
 */
package callara.client.android.controller.bean;

import java.io.Serializable;

public class Image implements Serializable{
	private static final long serialVersionUID = 6317704036557815306L;
	public String path;
	public String thumb;
	public String name;
	public long time;
	
	public Image(String path, String thumb, String name, long time) {
		this.path = path;
		this.thumb = thumb;
		this.name = name;
		this.time = time;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		try {
			Image image = (Image)o;
			// Paths compare case-insensitively, so "A.jpg" and "a.JPG" count as equal.
			isEqual = path.equalsIgnoreCase(image.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
			// Reached when o is another type; the identity comparison then gives false.
			isEqual = super.equals(o);
		}
		return isEqual;
	}

	/**
	 * Matches equals: paths that differ only in case give the same hash.
	 */
	@Override
	public int hashCode() {
		int hash = 0;
		for (int i = 0; i < path.length(); i++) {
			// Folds each char the way equalsIgnoreCase does; "Ab" gives 31*97+98 = 3105, the same
			// as "aB".
			hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(path.charAt(i)));
		}
		return hash;
	}
}
