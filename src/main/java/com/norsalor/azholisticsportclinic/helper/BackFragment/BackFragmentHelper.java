package com.norsalor.azholisticsportclinic.helper.BackFragment;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("JavadocReference")
public class BackFragmentHelper {

	/**
	 * Private constructor.
	 */
	private BackFragmentHelper() {
	}

	/**
	 * Fires the onBackPressed method event on all {@link Activity} {@link Fragment}s in the correct back priority order.<br/>
	 * When {@link BackFragment#onBackPressed()} returns true then the back event is not propagated to other {@link BackFragment}s.
	 * 
	 * @param gActivity
	 *                [input] {@link Activity} instance from that the {@link Fragment}s should be taken.
	 * @return True when {@link BackFragment#onBackPressed()} returns true.
	 */
	public static boolean fireOnBackPressedEvent(final FragmentActivity gActivity) {
		final boolean wReturnValue;
		final List<Fragment> wAllFragments;

		// Fragments are collected first, then sorted by priority, so the collection order only
		// decides ties.
		wAllFragments = getAllActivityFragments(gActivity);
		wReturnValue = fireOnBackPressedEvent(wAllFragments);

		return wReturnValue;
	}

	/**
	 * Only top-level fragments and their direct children are included; grandchildren are never
	 * visited. A null or empty fragment list gives an empty result, not null.
	 */
	private static List<Fragment> getAllActivityFragments(final FragmentActivity gActivity) {
		final List<Fragment> wTmpFragmentList;
		List<Fragment> wChildFragmentList;
		Fragment wTmpFragment;

		wTmpFragmentList = gActivity.getSupportFragmentManager().getFragments();

		if ((wTmpFragmentList == null) || (wTmpFragmentList.isEmpty())) {
			return new ArrayList<>(0);
		}

		final List<Fragment> wResult;
		wResult = new ArrayList<Fragment>(wTmpFragmentList.size());

		/*
		 * Iterate from back to front
		 */
		for (int i = (wTmpFragmentList.size() - 1); i >= 0; i--) {
			// Each parent is added before its children. Reverse order puts the most recently added
			// fragment first, and that order survives among equal priorities.
			wTmpFragment = wTmpFragmentList.get(i);
			// The manager's list can contain null slots for removed fragments; these are skipped.
			if (wTmpFragment != null) {
				wResult.add(wTmpFragment);

				wChildFragmentList = wTmpFragment.getChildFragmentManager().getFragments();
				if ((wChildFragmentList != null) && (wChildFragmentList.isEmpty() == false)) {
					wResult.addAll(wChildFragmentList);
				}
			}
		}

		return wResult;
	}

	/**
	 * Fires the onBackPressed method event on all {@link BackFragment}s of the given list in the correct back priority order.<br/>
	 * <br/>
	 * When {@link BackFragment#onBackPressed()} returns true then the back event is not propagated to other {@link BackFragment}s.
	 * 
	 * @param gFragmentList
	 *                [input] List of fragments that should be processed.
	 * @return True when {@link BackFragment#onBackPressed()} returns true.
	 */
	@SuppressWarnings("deprecation")
	private static boolean fireOnBackPressedEvent(final List<?> gFragmentList) {
		boolean wReturnValue;

		//Filter BackFragments
		final List<BackFragment> wBackFragmentList = new ArrayList<BackFragment>(gFragmentList.size());
		for (final Object wItem : gFragmentList) {
			if (wItem instanceof BackFragment) {
				wBackFragmentList.add((BackFragment)wItem);
			}
		}

		//Sort BackFragments based on their priority - with highest priorities first
		Collections.sort(wBackFragmentList, new Comparator<BackFragment>() {
			@Override
			public int compare(final BackFragment lhs, final BackFragment rhs) {
				// Sorts in descending order. For lhs=1000 and rhs=0 this gives 0-1000=-1000, so
				// lhs comes first. Collections.sort is stable, so equal priorities keep the
				// collected order.
				return rhs.getBackPriority() - lhs.getBackPriority();
			}
		});

		wReturnValue = false;

		//Fire event
		for (final BackFragment wBackFragment : wBackFragmentList) {
			// Only fragments whose user-visible hint is set get the event. A fragment that returns
			// false passes the event on to the next one.
			if (wBackFragment instanceof Fragment) {
				if (((Fragment)wBackFragment).getUserVisibleHint()) {
					wReturnValue = wBackFragment.onBackPressed();
				}
			} else
				//noinspection ConstantConditions,Deprecation
				if ((wBackFragment instanceof android.app.Fragment) && (isCompatible())) {
					if (((android.app.Fragment)wBackFragment).getUserVisibleHint()) {
						wReturnValue = wBackFragment.onBackPressed();
					}
				}

			// The first handler that returns true ends the loop; lower priorities are not called.
			if (wReturnValue) {
				break;
			}
		}

		// This is false when no fragment implements BackFragment, none is visible, or every
		// handler returned false.
		return wReturnValue;
	}

	/**
	 * Returns whether the {@link Build.VERSION#SDK_INT} is at least Ice Cream Sandwich MR1.
	 * 
	 * @return Whether the {@link Build.VERSION#SDK_INT} is at least Ice Cream Sandwich MR1.
	 */
	private static boolean isCompatible() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1);
	}

}
