/*
 * Holds one address string per server kind, such as session, upload, business and news.
 */
package callara.client.android.controller.bean;

public class HostsBean {
	/**
	 * Session服务器
	 */
	public String session;
	public String device;
	/**
	 * 文件上传
	 */
	public String upload;
	/**
	 * 业务服务器
	 */
	public String business;
	public String web;
	public String store;
	/**
	 * 文章服务器
	 */
	public String news;
	public String staticmap;
	public String shop;
}
