/*
 * Holds app-wide constants, a database-update flag and 10-second connection and socket timeouts,
 * and works out the tab positions of the profile fragments. An instance records the shop setting
 * as an int, and the images and base positions are shifted by that amount while the others stay
 * fixed: with the shop on, images is 4 and base 5; with it off, 3 and 4.
 */
package afb.expco.job.vakil.classes;

@SuppressWarnings("all")
public class Variables {


	public static final boolean needDBUpdate = true;
	public static final int connectionTimeoutMilliseccond = 10 * 1000;
	public static final int socketTimeoutMilliseccond = 10 * 1000;

	//*****************************************************
	private static final int profile_fragment_contacts_index = 1;
	private static final int profile_fragment_support_index = 0;
	private static final int profile_fragment_ability_index = 2;
	private static final int profile_fragment_base_index = 4;
	private static final int profile_fragment_images_index = 3;
	/**
	 * Shop and images share 3, so enabling the shop moves images to 4 and leaves 3 for the shop.
	 */
	private static final int profile_fragment_shop_index = 3;

	private int shopEnabaled = 0;

	public Variables() {
		shopEnabaled = 0;
	}

	public Variables(int x) {
		// The int is stored as given and added directly to the shifted indices, while
		// isShopEnabled is true only for exactly 1.
		shopEnabaled = x;
	}

	public Variables(boolean x) {
		shopEnabaled = x ? 1 : 0;
	}


	//*****************************************************************

	public int get_profile_fragment_images_index() {
		return profile_fragment_images_index + shopEnabaled;
	}

	//*****************************************************************

	public int get_profile_fragment_base_index() {
		return profile_fragment_base_index + shopEnabaled;
	}

	//*****************************************************************

	public boolean isShopEnabled() {
		return shopEnabaled == 1;
	}

	//*****************************************************************

	public int get_profile_fragment_ability_index() {
		return profile_fragment_ability_index;
	}

	//*****************************************************************

	public int get_profile_fragment_contacts_index() {
		return profile_fragment_contacts_index;
	}

	//*****************************************************************

	public int get_profile_fragment_shop_index() {
		return profile_fragment_shop_index;
	}

	//*****************************************************************

	public int get_profile_fragment_support_index() {
		return profile_fragment_support_index;
	}

}
