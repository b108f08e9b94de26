/*
 * Symptom whose equality uses name plus id, whose hash combines both, and whose natural ordering
 * uses id alone.
 */
package callara.client.android.controller.bean;

public class DiseaseSymptom implements Comparable<DiseaseSymptom> {

	public Integer id;
	public String name;
	public String description;
	public String letter;

	@Override
	public int hashCode() {
		return name.hashCode() + id;
	}

	@Override
	public boolean equals(Object data) {
		boolean isMatch = false;
		if (data instanceof DiseaseSymptom) {
			DiseaseSymptom diseaseSymptom = (DiseaseSymptom) data;
			isMatch = name.equals(diseaseSymptom.name) && (this.id == null ? diseaseSymptom.id == null : this.id.equals(diseaseSymptom.id));
		} else {
			// The receiver is a DiseaseSymptom and data is not, so this identity check yields
			// false, including for null.
			isMatch = super.equals(data);
		}
		return isMatch;
	}

	@Override
	public int compareTo(DiseaseSymptom another) {
		// Ascending by id; name plays no part in the order.
		return id.compareTo(another.id);
	}
}
