/*
 * Holds a name, an icon, a file name and a thumbnail for one sound.
 */
package callara.client.android.controller.bean;

public class Sound{
	public String name;
	public String icon;
	public String fileName;
	public String thumb;
}
