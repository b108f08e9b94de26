/*
 * Wraps a list of PetBreedBean entries under the breeds field.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class GetHotPetBreedsBean {
	public List<PetBreedBean> breeds;
}
