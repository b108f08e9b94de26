/*
 * Version check data: version, title, content, url and an integer flag.
 */
package callara.client.android.controller.bean;

public class CheckVersionBean {
	public String version;
	public String title;
	public String content;
	public String url;
	public int flag;
}
