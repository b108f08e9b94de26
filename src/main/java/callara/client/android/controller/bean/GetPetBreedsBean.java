/*
 * Holds a list of PetBreedBean entries in the breeds field.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class GetPetBreedsBean {
	public List<PetBreedBean> breeds;
}
