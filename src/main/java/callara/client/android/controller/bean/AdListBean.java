/*
 * Wraps a list of AdBean entries under the ads field.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class AdListBean {
	public List<AdBean> ads;
}
