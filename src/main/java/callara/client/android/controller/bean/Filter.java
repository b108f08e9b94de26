/*
 * Holds a name, a file name and an icon for one filter.
 */
package callara.client.android.controller.bean;

public class Filter {

	public String name;
	public String fileName;
	public String icon;
}
