/*
 * Hosts every screen as a fragment in one container, picked from a navigation drawer. onCreate
 * fills the static fields that other screens and the tests reach through the class, copies the
 * stored member's code and password into GlobalVar, builds the drawer and shows the home screen on
 * a first start. Each drawer choice clears the back stack, replaces the fragment, marks the entry,
 * sets the title and recounts unread news. Back first closes the drawer, then lets
 * BackFragmentHelper handle it, then falls back to the default. isInternetAvailable uses the
 * static context, so onCreate must have run first.
 */
package com.norsalor.azholisticsportclinic.ui.main;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.helper.BackFragment.BackFragmentHelper;
import com.norsalor.azholisticsportclinic.helper.DatabaseHelper;
import com.norsalor.azholisticsportclinic.ui.ExerciseGuide.ExerciseGuideActivity;
import com.norsalor.azholisticsportclinic.ui.diet.DietActivity;
import com.norsalor.azholisticsportclinic.ui.home.HomeActivity;
import com.norsalor.azholisticsportclinic.ui.measures.MeasuresActivity;
import com.norsalor.azholisticsportclinic.ui.measures.MeasuresNoteTable;
import com.norsalor.azholisticsportclinic.ui.membership.MembershipActivity;
import com.norsalor.azholisticsportclinic.ui.news.NewsActivity;
import com.norsalor.azholisticsportclinic.ui.profile.ProfileActivity;

import java.util.HashMap;

/**
 * Main screen: a navigation drawer whose entries open each screen in one container.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Null until onCreate runs; other screens and the tests use it as MainActivity.db.
     */
    public static DatabaseHelper db;
    public static SharedPreferences prefs;
    public static MenuItem menu_send;
    /**
     * Together with RootFragmentID, lets other screens swap what is shown in the same container.
     */
    public static FragmentManager RootFragment;
    public static int RootFragmentID = R.id.content_frame;
    public static android.support.v7.app.ActionBar ActionBar;
    /**
     * The application context, so this static field does not keep the activity alive.
     */
    private static Context context;

    private DrawerLayout drawer;
    private NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        db = new DatabaseHelper(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        RootFragment = getSupportFragmentManager();
        ActionBar = getSupportActionBar();

        // members log in with their member code, so later posts carry the stored member's credentials
        HashMap<String, String> customer = db.getArrayHashRecord("SELECT customer_code, customer_password FROM customer");
        // With no member row the map is empty and GlobalVar keeps whatever it held before.
        if (!customer.isEmpty()) {
            GlobalVar.deviceUsername = customer.get("customer_code");
            GlobalVar.devicePassword = customer.get("customer_password");
        }

        setContentView(R.layout.activity_main);
        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                refreshNewsBadge();
            }
        };
        drawer.addDrawerListener(toggle);
        // The home button then opens the drawer through onOptionsItemSelected.
        ActionBar.setDisplayHomeAsUpEnabled(true);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // On recreation the fragment manager brings back the shown fragment, so home is picked
        // only on a first start.
        if (savedInstanceState == null) {
            onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu_send = menu.findItem(R.id.menu_send);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        int title;
        // Any id not listed, nav_home included, falls to the home screen.
        switch (item.getItemId()) {
            case R.id.nav_news: fragment = new NewsActivity(); title = R.string.News; break;
            case R.id.nav_diet: fragment = new DietActivity(); title = R.string.Diet; break;
            case R.id.nav_measures: fragment = new MeasuresActivity(); title = R.string.Measures; break;
            case R.id.nav_evaluation: fragment = new MeasuresNoteTable(); title = R.string.Evaluation; break;
            case R.id.nav_membership: fragment = new MembershipActivity(); title = R.string.Membership; break;
            case R.id.nav_exercise_guide: fragment = new ExerciseGuideActivity(); title = R.string.exercise_guide; break;
            case R.id.nav_profile: fragment = new ProfileActivity(); title = R.string.Profile; break;
            default: fragment = new HomeActivity(); title = R.string.Home; break;
        }
        // an open news article is left behind, so back does not return to it from another screen
        RootFragment.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The new screen is not added to the back stack, so back does not return to the previous
        // screen; commit takes effect later on the main looper.
        RootFragment.beginTransaction().replace(RootFragmentID, fragment).commit();
        // Needed when this is called from code (first start, openNews) rather than by a tap.
        navigationView.setCheckedItem(item.getItemId());
        setActionBarTitle(getString(title));
        // Recounted on every switch, so news read on one screen is reflected when the next one
        // opens.
        refreshNewsBadge();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (!BackFragmentHelper.fireOnBackPressedEvent(this)) {
            super.onBackPressed();
        }
    }

    /**
     * Goes through the same path as a tap on the drawer's News entry.
     */
    public void openNews() {
        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_news));
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Shows the number of unread news on the drawer's News entry, the plain title when there is none.
     */
    public void refreshNewsBadge() {
        // Only rows with news_read equal to 0 are counted, so a NULL news_read is treated as read;
        // with 3 such rows the entry reads "News (3)".
        int unread = db.getArrayHashRecords("SELECT news_id FROM news WHERE news_read = 0").size();
        navigationView.getMenu().findItem(R.id.nav_news).setTitle(unread > 0 ? getString(R.string.News) + " (" + unread + ")" : getString(R.string.News));
    }

    public static boolean isInternetAvailable() {
        // context is set in onCreate, so this must not be called before the activity has been
        // created.
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
