/*
 * Holds a single long count value.
 */
package callara.client.android.controller.bean;

public class CountBean {
	public long count;
}
