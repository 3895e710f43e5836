/*
 * Shows the membership privileges as a list of inflated rows, each with a company name, a text in
 * the device language and a logo loaded from the server. onCreateView builds the list straight
 * from the local SQLite table. A pull-to-refresh, allowed only while the scroll view is at its
 * top, posts the device credentials to the server and replaces the stored privileges with the
 * returned array. It then empties the table's views and rebuilds them from SQLite.
 * read_from_sqlite only appends views, so every rebuild after the first must follow a
 * removeAllViews on the table.
 */
package com.norsalor.azholisticsportclinic.ui.membership;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;
import com.norsalor.azholisticsportclinic.ui.news.NewsDetails;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipActivity extends Fragment {
    /**
     * ImageLoader is a process-wide singleton, so its configuration is shared with every other
     * user of the library in the app.
     */
    private ImageLoader uilImageLoader = ImageLoader.getInstance();  /// uil image loader
    private DisplayImageOptions displayOptions;                      /// uil display options
    private View fgr_view;                                           /// view of the fragment
    private SwipeRefreshLayout swipeContainer;                       /// swipe container
    private ScrollView scr_view;                                     /// scroll view
    TableLayout table;                                               /// table layout
    /**
     * Rows of the last read_from_sqlite call, keyed by column name; each read replaces the whole
     * list.
     */
    ArrayList<HashMap<String, String>> privileges;                   /// membership privileges list

    /**
     * Create the view for this fragment.
     * @param inflater Inflater.
     * @param container Container.
     * @param savedInstanceState Saved instance state.
     * @return View of the fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate the view
        View v = inflater.inflate(R.layout.membership, container, false);

        this.fgr_view = v;

        ///----- Init uil -----------------------------------------------------------------------------------------------------------------------------------
        if(!uilImageLoader.isInited())
        {
            // Only the first caller configures the singleton; the isInited check skips init when
            // another screen has already done it. denyCacheImageMultipleSizesInMemory keeps one
            // decoded size per image URL in the memory cache.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(v.getContext())
                    .denyCacheImageMultipleSizesInMemory().build();
            uilImageLoader.init(config);
        }
        // Every displayImage call in read_from_sqlite uses these options, which allow both memory
        // and disk caching of the logos.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ///--------------------------------------------------------------------------------------------------------------------------------------------------

        /// get table layouts
        table       = v.findViewById(R.id.table);
        swipeContainer = v.findViewById(R.id.swipeContainer);
        scr_view = v.findViewById(R.id.scr_view);
        // Pull-to-refresh starts enabled, as the list starts at its top; a list too short to
        // scroll sends no scroll event.
        swipeContainer.setEnabled(true);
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
                // Uses the stored fragment view, because this listener runs long after
                // onCreateView has returned.
                read_from_server(fgr_view);
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent);  /// set color scheme

        /// First read from sqLite
        read_from_sqlite(v);

        return v;
    }

    /**
     * Read membership privileges from server.
     */
    void read_from_server(final View v)
    {
        ///----- Read membership privileges from server ------------------------------------------------------------------------------------------------------------------
        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        // A new client is made on each refresh with the library's (fixNoHttpResponseException,
        // httpPort, httpsPort) constructor: no workaround flag, standard ports 80 and 443. The
        // username and password from GlobalVar go as POST form fields.
        RequestParams params = new RequestParams();
        params.put("username", GlobalVar.deviceUsername);
        params.put("password", GlobalVar.devicePassword);
        // The request is asynchronous, and its callbacks come back on the thread that started it,
        // here the UI thread, so they may touch the views directly.
        client.post(GlobalVar.URL + "membership.php", params, new BaseJsonHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Object response) {
                // One transaction, so that an answer that cannot be read leaves the old rows.
                SQLiteDatabase database = MainActivity.db.getWritableDatabase();
                // endTransaction in the finally block commits only if setTransactionSuccessful was
                // reached; on any other path it rolls back.
                database.beginTransaction();
                try {
                    MainActivity.db.deleteAll("`membership_privileges`");
                    JSONObject jsonObj = new JSONObject(rawJsonResponse);
                    // The data field is read as a string and parsed again as an array, so it may
                    // arrive either as a JSON array or as a string holding one; anything else
                    // throws JSONException.
                    JSONArray privilegesArray = new JSONArray(jsonObj.getString("data"));

                    ArrayList<String> keys   = new ArrayList<>();
                    ArrayList<String> values = new ArrayList<>();

                    /// insert all privileges into sqlite
                    for(int i=0; i < privilegesArray.length(); i++)
                    {

                        // Both lists are reused for every item and kept in step: the n-th key
                        // names the column for the n-th value passed to insertItems.
                        keys.clear();
                        values.clear();

                        JSONObject o = privilegesArray.getJSONObject(i);

                        /// privilege id
                        keys.add("membership_privileges_id");
                        // getString throws if a field is missing, which ends the loop and leaves
                        // the table as it was before this answer.
                        values.add(o.getString("membership_privileges_id"));
                        /// company name
                        keys.add("membership_privileges_company_name");
                        values.add(o.getString("membership_privileges_company_name"));
                        /// image
                        keys.add("membership_privileges_image_path");
                        values.add(o.getString("membership_privileges_image_path"));
                        /// text el
                        keys.add("membership_privileges_text_el");
                        values.add(o.getString("membership_privileges_text_el"));
                        /// text en
                        keys.add("membership_privileges_text_en");
                        values.add(o.getString("membership_privileges_text_en"));

                        MainActivity.db.insertItems("`membership_privileges`",keys,values);
                    }
                    // Reached only after every item was read and inserted. The table is emptied
                    // next because read_from_sqlite only appends rows; without that, each refresh
                    // would show the list twice.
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
                // On a network or HTTP error only the raw body is printed; stored rows and views
                // are left unchanged.
                System.out.println(rawJsonData);
                swipeContainer.setRefreshing(false);  /// hide swipe
            }

            @Override
            protected Object parseResponse(String s, boolean b) throws Throwable {
                // Returning null skips the handler's own parsing, so onSuccess gets a null
                // response object and parses rawJsonResponse itself.
                return null;
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
        ///--------------------------------------------------------------------------------------------------------------------------------------------------
    }

    /**
     * Expects a TableRow whose id is an index into the current privileges list.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener(){
        public void onClick(View v){
            TableRow row = (TableRow)v;

            NewsDetails news_details = new NewsDetails();   /// create a local fragment
            HashMap<String, String> c = privileges.get(row.getId()); /// get the data of THIS row

            news_details.Title = c.get("news_title_" + GlobalVar.deviceLang);         /// set title
            news_details.Text = c.get("news_text_" + GlobalVar.deviceLang);         /// set text

            FragmentTransaction t = MainActivity.RootFragment.beginTransaction();
            t.replace(MainActivity.RootFragmentID, news_details, NewsDetails.class.getName());

            t.addToBackStack(NewsDetails.class.getName());
            t.commit();

            MainActivity.ActionBar.setTitle(c.get("news_date_t"));
        }
    };

    /**
     * Read from sqLite.
     * @param v View.
     */
    void read_from_sqlite(View v)
    {
        /// convert 1dip to pixel
        Resources r = v.getResources();
        // The cast truncates: at density 2.0 one dip is 2 px, while at 0.75 it becomes 0 and the
        // divider padding below drops to nothing.
        int one_pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, r.getDisplayMetrics());

        // Rows are sorted by company name, so the list appears alphabetically.
        privileges = MainActivity.db.getArrayHashRecords("SELECT " +
                "membership_privileges_id,membership_privileges_company_name,membership_privileges_image_path,membership_privileges_text_el,membership_privileges_text_en " +
                "FROM membership_privileges ORDER BY membership_privileges_company_name"); /// read all membership privileges

        /// walk the privileges
        boolean is_connected = MainActivity.isInternetAvailable();  /// useful to clear cache

        // Each privilege adds one inflated row followed by one divider view, so the table holds
        // two children per privilege.
        for(int i = 0; i < privileges.size(); i++)
        {
            HashMap<String, String> c = privileges.get(i);

            LayoutInflater mInflater = LayoutInflater.from(v.getContext());
            View vr = mInflater.inflate(R.layout.membership_row, null, false);

            LinearLayout row = vr.findViewById(R.id.Row);
            TextView txtCompanyName = vr.findViewById(R.id.txtCompanyName);
            TextView txtCompanyText = vr.findViewById(R.id.txtCompanyDetails);
            ImageView imgCompanyLogo = vr.findViewById(R.id.imgCompanyLogo);

            txtCompanyName.setText( c.get("membership_privileges_company_name"));
            // The text column is chosen by GlobalVar.deviceLang: "en" reads the _en column and
            // "el" the _el column. Any other value finds no key, and the text is left empty.
            txtCompanyText.setText(c.get("membership_privileges_text_" + GlobalVar.deviceLang));

            // While GlobalVar.end_sub is set, every row is drawn on the grey colour with its logo
            // at 30% opacity; otherwise the row is transparent and the logo fully opaque.
            if(GlobalVar.end_sub)
            {
                row.setBackgroundColor(r.getColor(R.color.colorGrey));
                imgCompanyLogo.setAlpha(0.3f);
            }
            else {
                row.setBackgroundColor(Color.TRANSPARENT);
                imgCompanyLogo.setAlpha(1.0f);
            }

            // The logo is fetched by privilege id; for example, id 7 gives GlobalVar.URL followed
            // by image.php?id=7.
            final String image_url = GlobalVar.URL + "image.php?id=" + c.get("membership_privileges_id");

            table.addView(vr);

            // While the device is online, both the memory and disk caches are emptied before each
            // logo request, so every logo is downloaded again. Offline, cached copies are kept and
            // can still be shown.
            if(is_connected) {
                uilImageLoader.clearMemoryCache();
                uilImageLoader.clearDiskCache();
            }
            uilImageLoader.displayImage(image_url,imgCompanyLogo,displayOptions);

            /// line
            final View view = new View(v.getContext());
            // The divider is 1 pixel tall rather than 1 dip and spans the full width of the table.
            TableRow.LayoutParams p_line = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,1);
            view.setLayoutParams(p_line);
            view.setPadding(one_pixel*40,one_pixel*10,one_pixel*40,one_pixel*10);
            view.setBackgroundColor(Color.BLACK);
            table.addView(view);
        }
    }
}
