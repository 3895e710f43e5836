/*
 * Builds the weekly diet screen as a tab strip over a ViewPager, with one DietTable page per
 * weekday from Monday to Sunday and a final notes page, all held by this fragment's child fragment
 * manager. On creation it sets the title, hides the shared send item and opens the pager on
 * today's page.
 */
package com.norsalor.azholisticsportclinic.ui.diet;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.helper.ViewPagerAdapter;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import java.util.Calendar;

public class DietActivity extends Fragment {
    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diet, container, false);

        //==================================================
        //Set title and hide menu send
        if (MainActivity.menu_send != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.Diet));
            // Reached only when the shared send item exists; the title above is set under the same
            // check.
            MainActivity.menu_send.setVisible(false);
        }
        //==================================================

        mTabLayout = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.viewPager);
        addTabs(mViewPager);
        // Comes after addTabs so the tab strip is built from the adapter that addTabs has just
        // attached to the pager.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        return view;
    }

    private void addTabs(ViewPager viewPager) {
        // The child fragment manager is used because the pages live inside this fragment, not
        // directly in the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFrag(new DietTable("monday"), getString(R.string.monday));
        adapter.addFrag(new DietTable("tuesday"), getString(R.string.tuesday));
        adapter.addFrag(new DietTable("wednesday"), getString(R.string.wednesday));
        adapter.addFrag(new DietTable("thursday"), getString(R.string.thursday));
        adapter.addFrag(new DietTable("friday"), getString(R.string.friday));
        adapter.addFrag(new DietTable("saturday"), getString(R.string.saturday));
        adapter.addFrag(new DietTable("sunday"), getString(R.string.sunday));
        // The notes page is the eighth, index 7, so the weekday mapping below never opens it.
        adapter.addFrag(new DietNoteTable(), getString(R.string.Notes));
        viewPager.setAdapter(adapter);
        // Monday is the first tab, Sunday the last one
        Calendar cal = Calendar.getInstance();
        // Calendar numbers Sunday as 1, Monday as 2 and Saturday as 7; subtracting 2 maps Monday
        // to page 0 and Saturday to page 5, while Sunday gives -1 and is moved to page 6 below.
        int TodayDay = cal.get(Calendar.DAY_OF_WEEK) - 2;
        if (TodayDay < 0) {
            TodayDay = 6;
        }
        viewPager.setCurrentItem(TodayDay);


    }
}
