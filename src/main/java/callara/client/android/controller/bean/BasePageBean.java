/*
 * Holds a count and a long time value as public fields.
 */
package callara.client.android.controller.bean;

public class BasePageBean {
	public int count;
	public long time;
}
