/*
 * Declares a class with no fields or methods.
 */
package callara.client.android.controller.bean;

public class CommResponseBean {
}
