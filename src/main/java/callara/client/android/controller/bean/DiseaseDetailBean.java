/*
 * Detail record for a disease item: ids, type, name, description, related symptoms, treatment text
 * and a url.
 */
package callara.client.android.controller.bean;

public class DiseaseDetailBean {

	public long id;
	public int type;
	public long disease_symptom_id;
	public long disease_position_id;
	public String name;
	public String description;
	public String relative_symptoms;
	public String treatment;
	public String url;
}
