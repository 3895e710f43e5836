/*
 * Shows one weekday's meals as a list: it queries the diet_customer rows that have text for its
 * day, ordered by time, and turns each into a DietModel whose heading is the time plus a title in
 * the device language and whose body is that day's text.
 */
package com.norsalor.azholisticsportclinic.ui.diet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsalor.azholisticsportclinic.GlobalVar;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DietTable extends Fragment {
    private ListView listView;
    private ArrayList<DietModel> dietModelArrayList = new ArrayList<>();
    private String date;

    public DietTable() {
    }

    public DietTable(String date) {
        this.date = date;
        // kept in the arguments, which the system hands back when it recreates the page
        Bundle arguments = new Bundle();
        arguments.putString("date", date);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diet_table, container, false);
        listView = view.findViewById(R.id.listView);

        // A page recreated through the no-arg constructor reads its day back from the arguments.
        // Without a day, the page shows an empty list but still gets an adapter.
        if (getArguments() != null) {
            date = getArguments().getString("date");
        }
        // A day that is still null skips the query, since populateList builds column names from
        // it.
        if (date != null) {
            dietModelArrayList = populateList(date);
        }

        DietAdapter adapter = new DietAdapter(getContext(), dietModelArrayList);
        listView.setAdapter(adapter);

        return view;
    }

    private ArrayList<DietModel> populateList(String date) {

        ArrayList<DietModel> list = new ArrayList<>();
        // The database column for thursday is spelled "thirsday"
        if (date.equals("thursday")) {
            date = "thirsday";
        }
        // The day name is spliced into the column names, so it must be one of the lower-case names
        // DietActivity passes; for "monday" the text comes from diet_customer_monday_text, renamed
        // diet_customer_text, and rows whose text is empty or a single dash are left out.
        String wSqlQuery = "SELECT diet_customer_time,diet_customer_title_en,diet_customer_title_el,diet_customer_" + date + "_text as diet_customer_text " +
                "FROM diet_customer WHERE diet_customer_" + date + "_text != '' " +
                "AND diet_customer_" + date + "_text != '-' " +
                "ORDER BY diet_customer_time";

        // Gives one map per matching row, already in time order from the query.
        ArrayList<HashMap<String, String>> wArrayHash = MainActivity.db.getArrayHashRecords(wSqlQuery);
        for (int i = 0; i < wArrayHash.size(); i++) {
            DietModel item = new DietModel();
            // The title column is picked by GlobalVar.deviceLang, e.g. "en" reads
            // diet_customer_title_en; only the en and el titles are selected, so deviceLang is
            // expected to be one of them.
            item.setTime(wArrayHash.get(i).get("diet_customer_time") + " - " + wArrayHash.get(i).get("diet_customer_title_" + GlobalVar.deviceLang));
            // Reads the day's text through the alias, so this line is the same for every day.
            item.setFood(wArrayHash.get(i).get("diet_customer_text"));
            list.add(item);
        }
        return list;
    }
}
