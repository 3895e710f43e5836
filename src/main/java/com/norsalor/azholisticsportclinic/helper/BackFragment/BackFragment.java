package com.norsalor.azholisticsportclinic.helper.BackFragment;

/**
 * Implemented by fragments that handle the back key. Higher values are asked first. The constants
 * are 1000 apart, but any int is accepted.
 */
public interface BackFragment {

	/**
	 * Very low back priority.
	 */
	int VERY_LOW_BACK_PRIORITY = -2000;

	/**
	 * Low back priority.
	 */
	int LOW_BACK_PRIORITY = -1000;

	/**
	 * Normal back priority.
	 */
	int NORMAL_BACK_PRIORITY = 0;

	/**
	 * High back priority.
	 */
	int HIGH_BACK_PRIORITY = 1000;

	/**
	 * Very high back priority.
	 */
	int VERY_HIGH_BACK_PRIORITY = 2000;

	/**
	 * Gets the back priority.
	 * 
	 * @return Back priority
	 */
	int getBackPriority();

	/**
	 * Is called when the back event is fired. <br/>
	 * <br/>
	 * Hint: Use the back priority in order to define which {@link Fragment}'s onBackPressed method should be called first.
	 * 
	 * @return Return true in order to stop the propagation of the back event to other {@link BackFragment}s.
	 */
	boolean onBackPressed();

}
