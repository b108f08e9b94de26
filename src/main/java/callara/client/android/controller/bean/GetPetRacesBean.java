/*
 * Wraps a list of PetRaceBean entries under the races field.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class GetPetRacesBean {
	public List<PetRaceBean> races;
}
