/*
 * Wraps the list of DiseaseBean entries under the diseases field.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class GetDiseasesBean {
	
	public List<DiseaseBean> diseases;
}
