/*
 * Serializable ad record holding an id, text content, image address, an integer open mode and a
 * redirect address.
 */
package callara.client.android.controller.bean;

import java.io.Serializable;

public class AdBean implements Serializable {
	private static final long serialVersionUID = 2196789705481346070L;
	public long id;
	public String content;
	public String imageUrl;
	public int openType;
	public String redirectUrl;
}
