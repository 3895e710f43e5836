/*
 * Shows the customer's diet notes as a list: it reads one diet_customer record, turns each
 * non-empty target, supplements and note column into a labelled row for DietNoteAdapter, and shows
 * a long toast when none of them has text.
 */
package com.norsalor.azholisticsportclinic.ui.diet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class DietNoteTable extends Fragment {
    private ListView listView;
    private ArrayList<DietModel> dietModelArrayList;
    private String date;

    /**
     * DietActivity builds the notes page with this constructor, so date stays null.
     */
    public DietNoteTable() {
    }

    public DietNoteTable(String date) {
        this.date = date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diet_table, container, false);
        listView = view.findViewById(R.id.listView);

        dietModelArrayList = populateList(date);
        DietNoteAdapter adapter = new DietNoteAdapter(getContext(), dietModelArrayList);
        listView.setAdapter(adapter);

        // An empty list means either no record or three empty columns; both cases give the same
        // toast.
        if (dietModelArrayList.isEmpty()) {
            Toast.makeText(getActivity(), R.string.no_note_found, Toast.LENGTH_LONG).show();
        }
        return view;
    }

    private ArrayList<DietModel> populateList(String date) {

        ArrayList<DietModel> list = new ArrayList<>();
        String wSqlQuery = "SELECT diet_customer_note,diet_customer_target,diet_customer_supplements FROM diet_customer";

        HashMap<String, String> wArrayHash = MainActivity.db.getArrayHashRecord(wSqlQuery);

        // An empty map means no record, so the empty list goes back and the toast fires.
        if (wArrayHash.isEmpty()) {
            return list;            //No record
        }

        // Rows appear in the order target, supplements, notes; each of the three keys must map to
        // a non-null value, since equals is called on it directly.
        if (!(wArrayHash.get("diet_customer_target").equals(""))) {
            DietModel item = new DietModel();
            // The label goes into the time field, which DietNoteAdapter shows in its time view
            // next to the rendered note.
            item.setTime(getString(R.string.TARGET));
            item.setFood(wArrayHash.get("diet_customer_target"));
            list.add(item);
        }

        if (!(wArrayHash.get("diet_customer_supplements").equals(""))) {
            DietModel item = new DietModel();
            item.setTime(getString(R.string.SUPPLEMENT));
            item.setFood(wArrayHash.get("diet_customer_supplements"));
            list.add(item);
        }

        if (!(wArrayHash.get("diet_customer_note").equals(""))) {
            DietModel item = new DietModel();
            item.setTime(getString(R.string.NOTES));
            item.setFood(wArrayHash.get("diet_customer_note"));
            list.add(item);
        }

        return list;
    }
}
