/*
 * Holds a single long id.
 */
package callara.client.android.controller.bean;

public class IdBean {
	public long id;
}
