/*
 * Holds the sendPhone string as its only field.
 */
package callara.client.android.controller.bean;

public class GetVerifyCodeBean {
	public String sendPhone;
}
