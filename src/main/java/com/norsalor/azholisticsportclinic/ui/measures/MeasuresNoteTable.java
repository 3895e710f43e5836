/*
 * Lists seven question-and-answer rows from the customer_lipometry_evaluation record, reusing the
 * diet_table layout and DietNoteAdapter. onCreateView builds the rows through populateList and
 * hands them to the adapter. Each row puts a question string resource in the DietModel time field
 * and the stored answer column in its food field.
 */
package com.norsalor.azholisticsportclinic.ui.measures;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.ui.diet.DietModel;
import com.norsalor.azholisticsportclinic.ui.diet.DietNoteAdapter;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class MeasuresNoteTable extends Fragment {

    private String date;
    private ListView listView;
    private ArrayList<DietModel> dietModelArrayList;

    /**
     * Public no-argument constructor lets the framework recreate the fragment; date stays null in
     * that case.
     */
    public MeasuresNoteTable(){}

    public  MeasuresNoteTable(String date){
        this.date=date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.diet_table,container,false);
        listView=view.findViewById(R.id.listView);
        dietModelArrayList=populateList(date);

        DietNoteAdapter dietNoteAdapter=new DietNoteAdapter(getContext(),dietModelArrayList);
        listView.setAdapter(dietNoteAdapter);

        return view;
    }

    private ArrayList<DietModel> populateList(String date) {

        ArrayList<DietModel> list = new ArrayList<>();

        HashMap<String, String> tempLinesHash=MainActivity.db.getArrayHashRecord("SELECT customer_lipometry_evaluation.* FROM customer_lipometry_evaluation");

        // With no evaluation record, the empty list leaves the list view with no rows.
        if(tempLinesHash.size()==0){
            return list;
        }

        // Row i pairs string resource question{i} with column customer_lipometry_evaluation_q{i}.
        // A column absent from the record gives a null answer.
        for (int i = 1; i <= 7; i++) {
            DietModel diet=new DietModel();

            switch (i){
                case 1:diet.setTime(getResources().getString(R.string.question1));
                    break;
                case 2:diet.setTime(getResources().getString(R.string.question2));
                    break;
                case 3:diet.setTime(getResources().getString(R.string.question3));
                    break;
                case 4:diet.setTime(getResources().getString(R.string.question4));
                    break;
                case 5:diet.setTime(getResources().getString(R.string.question5));
                    break;
                case 6:diet.setTime(getResources().getString(R.string.question6));
                    break;
                case 7:diet.setTime(getResources().getString(R.string.question7));
                    break;
            }

            diet.setFood(tempLinesHash.get("customer_lipometry_evaluation_q"+i));
            list.add(diet);
        }
        return list;
    }
}
