/*
 * Checks the news list as MainActivity's News screen shows it. It covers newest-first rows, a dot
 * on each unread row, the unread count in the drawer's News entry, marking an article read by
 * opening it, and refreshing. The static helpers read the table layout and the drawer, and daysAgo
 * rebuilds the date text the rows and the article title are expected to show. Refreshes run on the
 * network, so the tests wait on table size or database row counts. stepThenLeave checks that a
 * reply arriving after the user has left is still stored.
 */
package com.norsalor.azholisticsportclinic;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends ClinicTestBase {

    /**
     * Subtracts the days from the current time and formats the result as dd/MM/yyyy. daysAgo(2)
     * gives the date two days before today in that form.
     */
    static String daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("dd/MM/yyyy").format(calendar.getTime());
    }

    /**
     * The table holds each news row at an even position with another child after it, so 3 news
     * give 6 children and row index 1 is child 2.
     */
    static TableRow row(MainActivity main, int index) {
        return (TableRow) ((TableLayout) main.findViewById(R.id.table)).getChildAt(index * 2);
    }

    /**
     * The dot is the first child of the group in the row's first cell.
     */
    static boolean dotShown(TableRow row) {
        return ((ViewGroup) row.getChildAt(0)).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /**
     * The drawer entry carries the unread count in parentheses, such as "News (2)".
     */
    static String newsEntry(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_news).getTitle().toString();
    }

    @Test
    public void listShowsNewestFirstWithUnreadDots() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_news);
        assertEquals("News", main.getSupportActionBar().getTitle());
        assertEquals(6, ((TableLayout) main.findViewById(R.id.table)).getChildCount());
        // The news item from two days ago is first, so the list is ordered newest first and each
        // title ends with its date in parentheses.
        assertEquals("Free posture check (" + daysAgo(2) + ")", ((TextView) row(main, 0).getChildAt(1)).getText().toString());
        assertTrue(dotShown(row(main, 0)));
        assertTrue(dotShown(row(main, 1)));
        // The third row is the item older than 30 days, which arrives already read and shows no
        // dot.
        assertTrue(!dotShown(row(main, 2)));
        assertEquals("News (2)", newsEntry(main));
    }

    @Test
    public void tappingARowOpensTheArticleAndBackReturnsToTheList() {
        MainActivity main = loginAndSync("AZ1001", "alpha2030");
        open(main, R.id.nav_news);
        row(main, 0).performClick();
        // Tapping posts the switch to the article, and idling the main looper runs it before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        // The top row is news_id 3, and opening it sets news_read to 1 in the database.
        assertEquals("1", MainActivity.db.getArrayHashRecord("SELECT news_read FROM news WHERE news_id = '3'").get("news_read"));
        assertEquals("Free posture check", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        // While an article is open, the action bar shows the article's date instead of "News".
        assertEquals(daysAgo(2), main.getSupportActionBar().getTitle());
        assertEquals("News (1)", newsEntry(main));

        // Back returns from the article to the list; the activity does not finish, as the last
        // assert checks.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", main.getSupportActionBar().getTitle());
        assertTrue(!dotShown(row(main, 0)));
        assertTrue(dotShown(row(main, 1)));
        assertTrue(!main.isFinishing());
    }

    @Test
    public void refreshReplacesTheNewsKeepingReadFlags() {
        // Logging in without a sync leaves the news table empty, so the list starts from local
        // rows only.
        MainActivity main = login("AZ1001", "alpha2030");
        // before any news arrives Home shows no dot
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, main.findViewById(R.id.dotNotification).getVisibility());
        // A local copy of news 2 is stored as read, with its own title and date. After the refresh
        // replaces it, that row must still show no dot.
        MainActivity.db.rawExQuery("INSERT INTO news (news_id, news_title_en, news_date, news_read) VALUES ('2', 'old copy', '2020-01-01', 1)");
        main.findViewById(R.id.imgNotification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("News", main.getSupportActionBar().getTitle());
        // Two children means the one inserted news row.
        assertEquals(2, ((TableLayout) main.findViewById(R.id.table)).getChildCount());

        pullToRefresh(main);
        waitFor(() -> ((TableLayout) main.findViewById(R.id.table)).getChildCount() == 6);
        // The table reaching 6 children must come from exactly one news.php request.
        assertEquals(1, server.requests("news.php"));
        assertTrue(dotShown(row(main, 0)));   // new and recent: unread
        assertTrue(!dotShown(row(main, 1)));  // read before the refresh
        assertTrue(!dotShown(row(main, 2)));  // older than 30 days

        open(main, R.id.nav_home);
        // Advances the clock by the same 3 seconds used before the news arrived, this time with
        // unread news stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dotNotification).getVisibility());
    }

    @Test
    public void refreshAnsweredAfterLeavingIsStored() {
        MainActivity main = login("AZ1001", "alpha2030");
        open(main, R.id.nav_news);
        // The refresh is started and the screen left for Home before the reply comes. The three
        // news rows must still be written to the database.
        stepThenLeave(main, () -> pullToRefresh(main), R.id.nav_home);
        waitFor(() -> MainActivity.db.getArrayHashRecords("SELECT * FROM news").size() == 3);
    }
}
