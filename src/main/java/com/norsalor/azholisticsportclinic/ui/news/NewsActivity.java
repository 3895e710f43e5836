/*
 * Lists news items as table rows, each showing an unread dot and the title with its date, built
 * from the local news table newest first. A pull-to-refresh, allowed only at the top of the scroll
 * view, posts the device credentials to the server. It replaces the stored news in one
 * transaction, keeping each item's read mark and marking items older than 30 days as read. Tapping
 * a row marks that item read, opens NewsDetails under a back stack entry named after this class,
 * and asks MainActivity to refresh its unread badge. Each row id is an index into the news field,
 * so the rows and that list must come from the same read.
 */
package com.norsalor.azholisticsportclinic.ui.news;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends Fragment{
    TableLayout table;                                               /// table layout
    private SwipeRefreshLayout swipeContainer;                       /// swipe container
    /**
     * Result of the last read_from_sqlite call; each table row's id is an index into it.
     */
    ArrayList<HashMap<String, String>> news;                         /// news list
    private View fgr_view;
    private ScrollView scr_view;                                     /// scroll view

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the view
        View v = inflater.inflate(R.layout.news, container, false);

        this.fgr_view = v;

        /// get table layouts
        table       = v.findViewById(R.id.table);
        swipeContainer = v.findViewById(R.id.swipeContainer);
        scr_view = v.findViewById(R.id.scr_view);
        swipeContainer.setEnabled(true);  /// the list starts at its top
        scr_view.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                int scrollY = scr_view.getScrollY(); //for verticalScrollView

                // allow pull-to-refresh only at the top
                if (scrollY == 0)
                    swipeContainer.setEnabled(true);
                else
                    swipeContainer.setEnabled(false);

            }
        });
        /// init swipe container
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the stored fragment view, because this listener runs after onCreateView has
                // returned.
                read_from_server(fgr_view);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);  /// set color scheme

        /// First read from sqLite
        read_from_sqlite(v);

        return v;
    }

    /**
     * Read news from server.
     */
    void read_from_server(final View v)
    {
        ///----- Read news from server ------------------------------------------------------------------------------------------------------------------
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // A new client is made on each refresh, using ports 80 and 443 and no workaround flag; the
        // credentials from GlobalVar are sent as POST form fields.
        RequestParams params = new RequestParams();
        params.put("username", GlobalVar.deviceUsername);
        params.put("password", GlobalVar.devicePassword);
        client.post(GlobalVar.URL + "news.php", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // One transaction, so that an item that cannot be read leaves the stored news.
                SQLiteDatabase database = MainActivity.db.getWritableDatabase();
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached; any JSON failure before that rolls back to the previous news.
                database.beginTransaction();
                try {
                    // Save currently read news before clearing the table.
                    ArrayList<HashMap<String, String>> prevRows = MainActivity.db.getArrayHashRecords("SELECT news_id FROM news WHERE news_read = 1");
                    // The ids already marked read are collected before the delete below would lose
                    // them; rows with a null id are skipped.
                    ArrayList<String> readIds = new ArrayList<>();
                    for(HashMap<String, String> row : prevRows) {
                        String id = row.get("news_id");
                        if(id != null) readIds.add(id);
                    }

                    JSONObject jsonObj = new JSONObject(rawJsonResponse);
                    JSONArray newsArray = new JSONArray(jsonObj.getString("data"));

                    ArrayList<String> keys   = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();

                    // Locale.US makes the yyyy-MM-dd pattern parse the same digits whatever the
                    // device locale is.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Calendar cal = Calendar.getInstance();
                    // The cutoff is now minus 30 days at the current time of day. An item dated
                    // exactly 30 days ago parses as midnight of that day, which falls before the
                    // cutoff, so it counts as read; one dated 29 days ago does not.
                    cal.add(Calendar.DAY_OF_YEAR, -30);
                    Date thirtyDaysAgo = cal.getTime();

                    // The delete runs only after the top-level JSON has parsed, and it stays
                    // inside the transaction.
                    MainActivity.db.deleteAll("news");

                    /// insert all news into sqlite
                    for(int i=0; i < newsArray.length(); i++)
                    {
                        keys.clear();
                        values.clear();

                        JSONObject o = newsArray.getJSONObject(i);

                        // getString throws JSONException when the id is missing, which ends the
                        // loop and leaves the transaction uncommitted.
                        String newsId = o.getString("news_id");

                        // determine read state: previously read OR older than 30 days
                        boolean wasRead = readIds.contains(newsId);
                        // optString gives an empty string instead of throwing when the date is
                        // missing. Only the first 10 characters are parsed, so a value with a time
                        // part is read by its date alone. An empty or unparseable date throws
                        // inside the inner try, the exception is ignored, and wasRead stays as
                        // readIds decided.
                        String rawDate = o.optString("news_date", "");
                        String datePart = rawDate.length() >= 10 ? rawDate.substring(0, 10) : rawDate;
                        try {
                            Date d = sdf.parse(datePart);
                            if(d != null && d.before(thirtyDaysAgo)) wasRead = true;
                        } catch(Exception ignored) {}

                        /// news id
                        keys.add("news_id");
                        values.add(newsId);
                        /// title en
                        keys.add("news_title_en");
                        values.add(o.getString("news_title_en"));
                        /// title el
                        keys.add("news_title_el");
                        values.add(o.getString("news_title_el"));
                        /// text en
                        keys.add("news_text_en");
                        values.add(o.getString("news_text_en"));
                        /// text el
                        keys.add("news_text_el");
                        values.add(o.getString("news_text_el"));
                        /// date
                        keys.add("news_date");
                        // The whole raw date string is stored, not the 10-character part, and it
                        // later feeds both ORDER BY and strftime.
                        values.add(rawDate);
                        /// read state
                        keys.add("news_read");
                        // Stored as "1" or "0"; the list shows the dot only for "0".
                        values.add(String.valueOf(wasRead ? 1 : 0));

                        MainActivity.db.insertItems("`news`",keys,values);
                    }
                    // Marks the transaction for commit. The table is then emptied because
                    // read_from_sqlite only appends rows, and stale rows would carry ids that no
                    // longer match the new list.
                    database.setTransactionSuccessful();

                    /// remove all rows
                    table.removeAllViews();
                    swipeContainer.setRefreshing(false);  /// hide swipe
                    read_from_sqlite(v);   /// read from sqlite
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a parse failure the spinner is still stopped and the rows already on
                    // screen stay as they were.
                    swipeContainer.setRefreshing(false);  /// hide swipe
                } finally {
                    database.endTransaction();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Object errorResponse) {
                System.out.println(rawJsonData);
                swipeContainer.setRefreshing(false);  /// hide swipe
            }

            @Override
            protected Object parseResponse(String s, boolean b) {
                // Returning null skips the handler's own parsing, so onSuccess parses
                // rawJsonResponse itself.
                return null;
            }
        });
        ///--------------------------------------------------------------------------------------------------------------------------------------------------
    }

    private View.OnClickListener onClickListener = new View.OnClickListener(){
        public void onClick(View v){
            TableRow row = (TableRow)v;

            NewsDetails news_details = new NewsDetails();   /// create a local fragment
            // read_from_sqlite set each row id to its list index, so this fetches the tapped item.
            HashMap<String, String> c = news.get(row.getId()); /// get the data of THIS news article

            /// update news read (quotes escaped for the SQL literal)
            String newsId = String.valueOf(c.get("news_id")).replace("'", "''");
            // Doubling quotes keeps the id inside the SQL literal; for example, O'1 becomes O''1.
            // String.valueOf turns a missing id into the text null. The in-memory list is not
            // changed, so the row's dot disappears only when the list is rebuilt, such as when
            // this fragment's view is created again.
            MainActivity.db.rawExQuery("UPDATE news SET news_read = 1 WHERE news_id = '" + newsId + "'");

            news_details.Title = c.get("news_title_" + GlobalVar.deviceLang);         /// set title
            news_details.Text = c.get("news_text_" + GlobalVar.deviceLang);         /// set text

            FragmentTransaction t = MainActivity.RootFragment.beginTransaction();
            t.replace(MainActivity.RootFragmentID, news_details, NewsDetails.class.getName());

            // The entry is named after NewsActivity, which NewsDetails.onBackPressed pops
            // inclusively to return to this list.
            t.addToBackStack(NewsActivity.class.getName());
            t.commit();

            // The action bar shows the item's dd/mm/yyyy date while the details are open. The
            // badge refresh below runs after the read mark has been written, so the new count can
            // leave this item out.
            MainActivity.ActionBar.setTitle(c.get("news_date_t"));

            // refresh the unread news badge
            ((MainActivity) requireActivity()).refreshNewsBadge();
        }
    };

    /**
     * Read from sqLite.
     * @param v View.
     */
    void read_from_sqlite(View v)
    {
        // Every size below is a dip value cast to whole pixels; for example, at density 3.0 rowH
        // is 240 px, dotSz 30 px, dotMgn 24 px and oneDip 3 px.
        DisplayMetrics metrics = v.getContext().getResources().getDisplayMetrics();

        /// convert dips to pixels
        int rowH  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  80, metrics);
        int dotSz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  10, metrics);
        int dotMgn= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   8, metrics);
        int oneDip= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   1, metrics);

        int dpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);  /// 16
        int vpad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, metrics);  /// 12

        // strftime turns news_date into dd/mm/yyyy as news_date_t, giving NULL when SQLite cannot
        // read the stored date. Rows are ordered by the raw news_date text, newest first.
        news = MainActivity.db.getArrayHashRecords("SELECT news_id, news_title_en, news_title_el, news_text_en, news_text_el, strftime('%d/%m/%Y',news_date) as news_date_t, news_read FROM `news` ORDER BY news_date DESC"); /// read all news articles

        /// walk the news
        for(int i = 0; i < news.size(); i++)
        {
            HashMap<String, String> c = news.get(i);

            TableRow row = new TableRow(v.getContext());
            // The index doubles as the row id, which onClickListener uses to look the item up in
            // news.
            row.setId(i);
            row.setLayoutParams(new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowH));
            row.setMinimumHeight(rowH);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpad, vpad, dpad, vpad);
            row.setClickable(true);
            row.setOnClickListener(onClickListener);

            /// dot column keeps its size, title column takes the rest
            table.setStretchAllColumns(false);
            table.setShrinkAllColumns(false);
            table.setColumnStretchable(0, false);
            table.setColumnShrinkable(0, false);
            table.setColumnStretchable(1, true);

            /// unread dot, wrapped in a vertical LinearLayout to center it
            LinearLayout dotWrap = new LinearLayout(v.getContext());
            dotWrap.setOrientation(LinearLayout.VERTICAL);
            TableRow.LayoutParams dotWrapP = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT);
            dotWrapP.setMargins(0, 0, dotMgn, 0);
            dotWrap.setLayoutParams(dotWrapP);
            dotWrap.setGravity(Gravity.CENTER_VERTICAL);

            View dot = new View(v.getContext());
            LinearLayout.LayoutParams dotP = new LinearLayout.LayoutParams(dotSz, dotSz);
            dotP.gravity = Gravity.CENTER_VERTICAL;
            dot.setLayoutParams(dotP);
            dot.setBackgroundResource(R.drawable.blue_dot);
            // Shown only when news_read is exactly "0"; a null or "1" hides the dot, and GONE
            // gives up its space.
            dot.setVisibility("0".equals(c.get("news_read")) ? View.VISIBLE : View.GONE);
            dotWrap.addView(dot);

            /// title + date
            TextView title = new TextView(v.getContext());
            title.setTextColor(Color.BLACK);
            /// title in the device language followed by " (date)"
            String topText = c.get("news_title_" + GlobalVar.deviceLang);
            String bottomText = c.get("news_date_t");
            // Missing parts are dropped: a null title leaves only " (dd/mm/yyyy)", and a null date
            // leaves the bare title with no parentheses.
            title.setText((topText != null ? topText : "") + (bottomText != null ? " (" + bottomText + ")" : ""));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            title.setTypeface(null, Typeface.BOLD);
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            /// zero width with weight 1 so the title fills the remaining space
            title.setPadding(0, 0, 0, 0);
            TableRow.LayoutParams titleP = new TableRow.LayoutParams(
                    0,
                    TableRow.LayoutParams.MATCH_PARENT,
                    1f);
            title.setLayoutParams(titleP);

            /// add cells after both views are fully configured
            row.addView(dotWrap);
            row.addView(title);

            table.addView(row);

            /// 1dip black divider
            View divider = new View(v.getContext());
            // The divider is a separate table child after each row, so the table holds two
            // children per news item.
            TableRow.LayoutParams outerP = new TableRow.LayoutParams(
                    TableRow.LayoutParams.FILL_PARENT, oneDip);
            divider.setLayoutParams(outerP);
            divider.setBackgroundColor(Color.BLACK);    /// 1dip black
            table.addView(divider);

        }
    }
}
