/*
 * Covers each screen MainActivity opens in its fragment container: drawer navigation and titles,
 * the membership list, the diet pager, the measurement charts, the evaluation answers and the
 * exercise guide. shown() reads the fragment in the container and title() reads the action bar.
 * tap() sends a down/up touch pair, and page() selects a pager page and returns its list. Most
 * tests log in and sync first, so the tables are filled before any screen is opened. Tests that
 * need an empty case delete rows from MainActivity.db and reopen the screen.
 */
package com.norsalor.azholisticsportclinic;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.norsalor.azholisticsportclinic.helper.ViewPagerAdapter;
import com.norsalor.azholisticsportclinic.ui.ExerciseGuide.ExerciseGuideActivity;
import com.norsalor.azholisticsportclinic.ui.diet.DietActivity;
import com.norsalor.azholisticsportclinic.ui.diet.DietModel;
import com.norsalor.azholisticsportclinic.ui.diet.DietTable;
import com.norsalor.azholisticsportclinic.ui.home.HomeActivity;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;
import com.norsalor.azholisticsportclinic.ui.measures.MeasuresActivity;
import com.norsalor.azholisticsportclinic.ui.measures.MeasuresNoteTable;
import com.norsalor.azholisticsportclinic.ui.membership.MembershipActivity;
import com.norsalor.azholisticsportclinic.ui.news.NewsActivity;
import com.norsalor.azholisticsportclinic.ui.profile.ProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends ClinicTestBase {

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(MainActivity.RootFragmentID);
    }

    private static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    /**
     * Sends a down and then an up event at the same point, in the view's own coordinates, so the
     * chart treats it as a single tap.
     */
    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void drawerOpensEachScreenInTheContainerWithItsTitle() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        // The three arrays are matched by index and must keep the same length and order. Home
        // comes last so the loop ends back where the app starts.
        int[] ids = {R.id.nav_news, R.id.nav_diet, R.id.nav_measures, R.id.nav_evaluation,
                R.id.nav_membership, R.id.nav_exercise_guide, R.id.nav_profile, R.id.nav_home};
        Class<?>[] screens = {NewsActivity.class, DietActivity.class, MeasuresActivity.class, MeasuresNoteTable.class,
                MembershipActivity.class, ExerciseGuideActivity.class, ProfileActivity.class, HomeActivity.class};
        String[] titles = {"News", "Diet", "Measures", "Evaluation", "Membership", main.getString(R.string.exercise_guide), "Profile", "Home"};
        for (int i = 0; i < ids.length; i++) {
            open(main, ids[i]);
            assertEquals(screens[i], shown(main).getClass());
            assertEquals(titles[i], title(main));
        }
        // The notification icon also opens the News screen.
        main.findViewById(R.id.imgNotification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(NewsActivity.class, shown(main).getClass());
    }

    @Test
    public void membershipIsSortedLoadsLogosAndGreysOutForAnEndedMember() {
        MainActivity main = loginAndSync("AZ1002", "beta2024");
        open(main, R.id.nav_home);   // Home finds the subscription ended
        // Emptying the privileges table makes the screen start with no rows, so the rows checked
        // below can only come from the refresh.
        MainActivity.db.deleteAll("membership_privileges");
        open(main, R.id.nav_membership);
        TableLayout table = main.findViewById(R.id.table);
        assertEquals(0, table.getChildCount());

        pullToRefresh(main);
        waitFor(() -> table.getChildCount() == 6);
        // The rows come out in alphabetical order by company name, whatever order the reply uses.
        String[] companies = {"Alpha Physio Lab", "Mare Nutrition", "Zeta Sports Shop"};
        for (int i = 0; i < 3; i++) {
            View row = table.getChildAt(i * 2);
            assertEquals(companies[i], ((TextView) row.findViewById(R.id.txtCompanyName)).getText().toString());
            // An alpha of 0.3 greys out every logo because this member's subscription has ended.
            assertEquals(0.3f, row.findViewById(R.id.imgCompanyLogo).getAlpha(), 0.001f);
        }
        // Child 4 is the third row, since rows sit at every other position.
        assertEquals("10% off running shoes", ((TextView) table.getChildAt(4).findViewById(R.id.txtCompanyDetails)).getText().toString());
        // The logos load asynchronously through image.php, so the test waits for the first one to
        // get a drawable.
        waitFor(() -> ((ImageView) table.getChildAt(0).findViewById(R.id.imgCompanyLogo)).getDrawable() != null);
        assertTrue(server.requests("image.php") >= 1);
    }

    @Test
    public void membershipRefreshAnsweredAfterLeavingIsStored() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_membership);
        MainActivity.db.deleteAll("membership_privileges");
        stepThenLeave(main, () -> pullToRefresh(main), R.id.nav_home);
        // The refresh is started and the screen left for Home before the reply. The three
        // privilege rows must still be written.
        waitFor(() -> MainActivity.db.getArrayHashRecords("SELECT * FROM membership_privileges").size() == 3);
    }

    @Test
    public void membershipRefreshWithAnIncompleteReplyKeepsTheListAndStopsTheSpinner() throws Exception {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_membership);
        // The single item lacks most fields, so the refresh must keep the three stored rows and
        // stop the spinner.
        answerWith("{\"data\":[{\"membership_privileges_id\":\"9\",\"membership_privileges_company_name\":\"New\"}]}");
        pullToRefresh(main);
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(6, ((TableLayout) main.findViewById(R.id.table)).getChildCount());
        assertEquals(3, MainActivity.db.getArrayHashRecords("SELECT * FROM membership_privileges").size());
    }

    @Test
    public void dietOpensAtTodayAndListsEachDaysMealsThenTheNotes() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_diet);
        ViewPager pager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tabs);
        // Seven day pages plus a last Notes tab.
        assertEquals(8, tabs.getTabCount());
        assertEquals("Notes", tabs.getTabAt(7).getText().toString());
        // DAY_OF_WEEK counts Sunday as 1, so adding 5 and taking the result modulo 7 gives Monday
        // 0 and Sunday 6: a Monday-first pager opens on today's page.
        assertEquals((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7, pager.getCurrentItem());

        // Monday has four meals; the snack is "-" on Tuesday and "" on Thursday
        int[] meals = {4, 3, 4, 3};
        for (int day = 0; day < meals.length; day++) {
            ListView list = page(pager, day);
            assertEquals(meals[day], list.getAdapter().getCount());
            // getTime holds the row's time and meal title joined by " - ".
            assertEquals("08:00 - Breakfast", ((DietModel) list.getAdapter().getItem(0)).getTime());
        }
        ListView notes = page(pager, 7);
        assertEquals(3, notes.getAdapter().getCount());
        assertEquals("Lose 4 kg by June", ((DietModel) notes.getAdapter().getItem(0)).getFood());
    }

    @Test
    public void dietDaysKeepTheirMealsWhenTheScreenIsRecreated() {
        loginAndSync("AZ1001", "alpha2030");
        // This builds a second MainActivity on the data stored by the synced login, so recreating
        // it needs no new sync.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open(controller.get(), R.id.nav_diet);
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int days = 0;
        // After recreation, every DietTable page still attached must have a non-empty list. At
        // least one such page must exist, or the check would pass vacuously.
        for (Fragment page : shown(controller.get()).getChildFragmentManager().getFragments()) {
            if (page instanceof DietTable) {
                days++;
                assertTrue(((ListView) page.getView().findViewById(R.id.listView)).getAdapter().getCount() > 0);
            }
        }
        assertTrue(days > 0);
    }

    /**
     * Selects the page without animation and idles the looper so its view exists. It then takes
     * the list from the fragment the adapter returns for that index.
     */
    private static ListView page(ViewPager pager, int index) {
        pager.setCurrentItem(index, false);
        shadowOf(Looper.getMainLooper()).idle();
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(R.id.listView);
    }

    @Test
    public void dietNotesToastWhenThereAreNone() {
        // The second member has no diet notes, so opening the Notes page shows the no_note_found
        // toast.
        MainActivity main = loginAndSync("AZ1002", "beta2024");
        open(main, R.id.nav_diet);
        page(main.findViewById(R.id.viewPager), 7);
        assertEquals(main.getString(R.string.no_note_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void measuresTabsSwitchChartsAndATapShowsTheMarker() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_measures);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        int[] charts = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5};
        // Whichever tab is selected, exactly its own chart is visible and the other four are gone.
        for (int tab = charts.length - 1; tab >= 0; tab--) {
            tabs.getTabAt(tab).select();
            for (int chart = 0; chart < charts.length; chart++) {
                assertEquals(chart == tab ? View.VISIBLE : View.GONE, main.findViewById(charts[chart]).getVisibility());
            }
        }
        LineChart weight = main.findViewById(R.id.chart1);
        assertEquals(4, weight.getData().getDataSetByIndex(0).getEntryCount());
        Entry last = weight.getData().getDataSetByIndex(0).getEntryForIndex(3);
        assertEquals(78.2f, last.getY(), 0.001f);

        // Idling lets the chart lay out before the tap. A tap 5 pixels from the right edge at
        // mid-height lands on the last entry, so the marker shows 78.2 kg and that entry's data.
        shadowOf(Looper.getMainLooper()).idle();
        tap(weight, weight.getWidth() - 5, weight.getHeight() / 2f);
        assertEquals("78.2 kg\n" + last.getData(), ((TextView) weight.getMarker().findViewById(R.id.tvContent)).getText().toString());

        tabs.getTabAt(4).select();
        BarChart week = main.findViewById(R.id.chart5);
        shadowOf(Looper.getMainLooper()).idle();
        tap(week, week.getWidth() - 5, week.getHeight() / 2f);
        // The last weekly bar has the synced week_value_1 of "2" and is labelled "This week".
        assertEquals("2\nThis week", ((TextView) week.getMarker().findViewById(R.id.tvContent)).getText().toString());
    }

    @Test
    public void evaluationAndGuideShowWhatIsStored() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_evaluation);
        ListView answers = main.findViewById(R.id.listView);
        assertEquals(7, answers.getAdapter().getCount());
        // The evaluation reuses DietModel, so getTime holds the question and getFood holds the
        // answer.
        assertEquals(main.getString(R.string.question1), ((DietModel) answers.getAdapter().getItem(0)).getTime());
        assertEquals("Three times a week", ((DietModel) answers.getAdapter().getItem(0)).getFood());
        open(main, R.id.nav_exercise_guide);
        // The guide view is read as a TextView, and its text is the stored exercise_guide value.
        assertTrue(((TextView) main.findViewById(R.id.webView)).getText().toString().startsWith("Warm-up"));

        // With the evaluation rows and the exercise_guide entry deleted, reopening shows an empty
        // list and the no_guide text.
        MainActivity.db.deleteAll("customer_lipometry_evaluation");
        MainActivity.db.rawExQuery("DELETE FROM others WHERE others_field = 'exercise_guide'");
        open(main, R.id.nav_evaluation);
        assertEquals(0, ((ListView) main.findViewById(R.id.listView)).getAdapter().getCount());
        open(main, R.id.nav_exercise_guide);
        assertEquals(main.getString(R.string.no_guide), ((TextView) main.findViewById(R.id.webView)).getText().toString().trim());
    }
}
