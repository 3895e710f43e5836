/*
 * Checks how BackFragmentHelper.fireOnBackPressedEvent asks an activity's fragments to handle
 * back. Each Handler returns a fixed priority and answer, and records its tag in the shared called
 * list when asked. add() builds one with a chosen visibility hint and commits it at once. The
 * expected lists show the order: visible fragments are asked from highest priority down until one
 * returns true, and fragments not visible to the user are skipped. With no fragments, or only
 * fragments that decline, the call returns false.
 */
package com.norsalor.azholisticsportclinic.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.norsalor.azholisticsportclinic.helper.BackFragment.BackFragment;
import com.norsalor.azholisticsportclinic.helper.BackFragment.BackFragmentHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BackFragmentHelperTest {
    /**
     * Static and shared by every Handler, so each test clears it before adding fragments.
     */
    static final List<String> called = new ArrayList<>();

    public static class Handler extends Fragment implements BackFragment {
        int priority;
        boolean handles;

        @Override
        public int getBackPriority() {
            return priority;
        }

        @Override
        public boolean onBackPressed() {
            called.add(getTag());
            return handles;
        }
    }

    private static Handler add(FragmentActivity activity, String tag, int priority, boolean handles, boolean visible) {
        Handler handler = new Handler();
        handler.priority = priority;
        handler.handles = handles;
        // A false hint marks the fragment as not visible to the user, which is what makes the
        // helper skip it.
        handler.setUserVisibleHint(visible);
        // Added without a container, and commitNow makes it attached before the helper is called.
        activity.getSupportFragmentManager().beginTransaction().add(handler, tag).commitNow();
        return handler;
    }

    @Test
    public void higherPriorityIsAskedFirstAndHiddenFragmentsAreSkipped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        called.clear();
        add(activity, "low", BackFragment.LOW_BACK_PRIORITY, true, true);
        add(activity, "hidden", BackFragment.VERY_HIGH_BACK_PRIORITY, true, false);
        add(activity, "high", BackFragment.HIGH_BACK_PRIORITY, false, true);
        add(activity, "normal", BackFragment.NORMAL_BACK_PRIORITY, true, true);
        assertTrue(BackFragmentHelper.fireOnBackPressedEvent(activity));
        // The hidden fragment is never asked despite the highest priority. The high one declines
        // and the normal one accepts, which stops the search, so the low one is never asked.
        assertEquals(List.of("high", "normal"), called);
    }

    @Test
    public void nothingHandlesBackWithoutAVisibleHandler() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        called.clear();
        // With no fragments at all, nothing handles back and the call returns false.
        assertFalse(BackFragmentHelper.fireOnBackPressedEvent(activity));
        add(activity, "hidden", BackFragment.HIGH_BACK_PRIORITY, true, false);
        add(activity, "declines", BackFragment.LOW_BACK_PRIORITY, false, true);
        assertFalse(BackFragmentHelper.fireOnBackPressedEvent(activity));
        // Only the visible fragment is asked; it declines, so the whole call returns false.
        assertEquals(List.of("declines"), called);
    }
}
