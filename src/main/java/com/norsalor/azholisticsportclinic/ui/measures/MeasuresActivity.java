/*
 * Shows database records as five charts, one per tab, with only the chart for the selected tab
 * visible. onCreateView finds the charts and styles them. It then loads query results into the
 * list and map fields through readValues. It fills three line charts with setData, one bar chart
 * with setBarData and the last with setBarDataWeek. Each fill method turns rows into entries with
 * an x position and a label string as entry data, and sets the left axis top. It then either
 * builds a new data set or swaps the values of the existing one. On the first build, the line
 * charts and the first bar chart are zoomed toward their highest x positions.
 */
package com.norsalor.azholisticsportclinic.ui.measures;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.norsalor.azholisticsportclinic.R;
import com.norsalor.azholisticsportclinic.custom.LargeValueFormatter;
import com.norsalor.azholisticsportclinic.custom.XYIntMarkerView;
import com.norsalor.azholisticsportclinic.custom.XYKgMarkerView;
import com.norsalor.azholisticsportclinic.custom.XYPerMarkerView;
import com.norsalor.azholisticsportclinic.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registers itself as the value-selection listener on all five charts.
 */
public class MeasuresActivity extends Fragment implements OnChartValueSelectedListener {

    TabLayout tabs;

    /**
     * Chart fields follow tab positions: lblChart_1 shows for tab 0 through lblChart_5 for tab 4.
     * The first three are line charts and the last two are bar charts.
     */
    LineChart lblChart_1;
    LineChart lblChart_2;
    LineChart lblChart_3;
    BarChart lblChart_4;
    BarChart lblChart_5;

    /**
     * Query results, one map per row keyed by column name. Fields _1 to _4 are filled by
     * readValues and feed fill indexes 0 to 3.
     */
    ArrayList<HashMap<String, String>> linePlotArray_1;
    ArrayList<HashMap<String, String>> linePlotArray_2;
    ArrayList<HashMap<String, String>> linePlotArray_3;
    ArrayList<HashMap<String, String>> linePlotArray_4;
    ArrayList<HashMap<String, String>> linePlotArray_5;

    /**
     * Single week record keyed by column name, read for week_name_N and week_value_N with N from 1
     * to 5. Its size is checked before any value is parsed.
     */
    HashMap<String, String> weekPlotArray;

    /**
     * Value column per fill index: position k is the column read from the rows of
     * linePlotArray_(k+1). For example, index 3 reads the fourth column for the bar chart on tab
     * 3.
     */
    String linePlotLabels[]={"customer_lipometry_baros",
            "customer_lipometry_lipos",
            "customer_lipometry_myiki_maza",
            "customer_lipometry_splaxniko_lipos"};

    /**
     * True only for the first onCreateView of this fragment instance. Later views of the same
     * instance are drawn unzoomed.
     */
    Boolean zoomOnFirstBuild=true;

    LineDataSet set1;
    LineDataSet set2;
    LineDataSet set3;

    BarDataSet set4;
    BarDataSet set5;

    /**
     * Each series query keeps only rows whose value is above zero, ordered by id. It returns just
     * the date column and that value column, which the fill methods read by name.
     */
    private void readValues(){
        linePlotArray_1=MainActivity.db.getArrayHashRecords("SELECT customer_lipometry_datetime,customer_lipometry_baros FROM customer_lipometry WHERE customer_lipometry_baros > 0 ORDER BY customer_lipometry_id");
        linePlotArray_2=MainActivity.db.getArrayHashRecords("SELECT customer_lipometry_datetime,customer_lipometry_lipos FROM customer_lipometry WHERE customer_lipometry_lipos > 0 ORDER BY customer_lipometry_id");
        linePlotArray_3=MainActivity.db.getArrayHashRecords("SELECT customer_lipometry_datetime,customer_lipometry_myiki_maza FROM customer_lipometry WHERE customer_lipometry_myiki_maza > 0 ORDER BY customer_lipometry_id");
        linePlotArray_4=MainActivity.db.getArrayHashRecords("SELECT customer_lipometry_datetime,customer_lipometry_splaxniko_lipos FROM customer_lipometry WHERE customer_lipometry_splaxniko_lipos > 0 ORDER BY customer_lipometry_id");
        weekPlotArray=MainActivity.db.getArrayHashRecord("SELECT * FROM week");
    }

    /**
     * Applies shared look and touch settings. The marker choice compares against the chart fields,
     * so those fields must be assigned before this runs.
     */
    private void initLineChart(LineChart lblChart){
        lblChart.setBackgroundColor(Color.WHITE);
        lblChart.getDescription().setEnabled(false);
        lblChart.setTouchEnabled(true);

        lblChart.setOnChartValueSelectedListener(this);
        lblChart.setDrawGridBackground(false);

        // Charts 1 and 3 get an XYKgMarkerView and chart 2 an XYPerMarkerView, both inflated from
        // the custom_marker_view layout.
        if(lblChart==lblChart_1 || lblChart==lblChart_3){
            XYKgMarkerView mv2 = new XYKgMarkerView(getContext(), R.layout.custom_marker_view);
            mv2.setMinimumHeight(40);
            mv2.setMinimumWidth(40);
            mv2.setChartView(lblChart);
            lblChart.setMarker(mv2);
        }else{
            XYPerMarkerView mv1 = new XYPerMarkerView(getContext(), R.layout.custom_marker_view);
            mv1.setMinimumHeight(40);
            mv1.setMinimumWidth(40);
            mv1.setChartView(lblChart);
            lblChart.setMarker(mv1);
        }

        lblChart.setDragEnabled(true);
        lblChart.setScaleEnabled(true);
        lblChart.setPinchZoom(true);

        YAxis rightAxis = lblChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend l = lblChart.getLegend();
        // Form NONE draws no legend symbol, and the data sets are also given empty labels.
        l.setForm(Legend.LegendForm.NONE);

        //X axis
        XAxis xAxis = lblChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.removeAllLimitLines();

        xAxis.setGridColor(Color.parseColor("#eeeeee"));
        // Zero size plus a transparent colour hides the x labels, which are only row positions,
        // while the vertical grid lines stay drawn.
        xAxis.setTextSize(0);
        xAxis.setTextColor(Color.TRANSPARENT);

        //Y axis
        YAxis leftAxis = lblChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setGridColor(Color.parseColor("#cccccc"));
        lblChart.getAxisRight().setEnabled(false);
        // 0 to 100 is only a starting range; setData later replaces the maximum from the data.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);

    }

    /**
     * Same styling as initLineChart, except that every bar chart gets an XYIntMarkerView and no
     * background colour is set here.
     */
    private void initBarChart(BarChart lblChart){
        lblChart.getDescription().setEnabled(false);
        lblChart.setDragEnabled(true);
        lblChart.setScaleEnabled(true);
        lblChart.setPinchZoom(true);
        lblChart.setTouchEnabled(true);
        lblChart.setOnChartValueSelectedListener(this);

        XYIntMarkerView mv1 = new XYIntMarkerView(getContext(), R.layout.custom_marker_view);
        mv1.setMinimumHeight(40);
        mv1.setMinimumWidth(40);
        mv1.setChartView(lblChart);
        lblChart.setMarker(mv1);

        Legend l = lblChart.getLegend();
        l.setForm(Legend.LegendForm.NONE);

        //X axis
        XAxis xAxis = lblChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setCenterAxisLabels(true);
        xAxis.removeAllLimitLines();

        xAxis.setGridColor(Color.parseColor("#eeeeee"));
        xAxis.setTextSize(0);
        xAxis.setTextColor(Color.TRANSPARENT);

        //Y axis
        YAxis leftAxis = lblChart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawLimitLinesBehindData(true);
        leftAxis.setGridColor(Color.parseColor("#cccccc"));
        lblChart.getAxisRight().setEnabled(false);
        // Starting maximum only; setBarData replaces it from the data and setBarDataWeek fixes it
        // at 7.
        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawLimitLinesBehindData(true);
        xAxis.setDrawLimitLinesBehindData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.measures, container, false);

        tabs=view.findViewById(R.id.tabLayout);
        // The listener reads the chart fields only when a tab is selected, so assigning them
        // further down works. Each case shows one chart and hides the rest, and a position above 4
        // changes nothing.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()){
                    case 0:
                        lblChart_1.setVisibility(View.VISIBLE);
                        lblChart_2.setVisibility(View.GONE);
                        lblChart_3.setVisibility(View.GONE);
                        lblChart_4.setVisibility(View.GONE);
                        lblChart_5.setVisibility(View.GONE);
                        break;
                    case 1:
                        lblChart_1.setVisibility(View.GONE);
                        lblChart_2.setVisibility(View.VISIBLE);
                        lblChart_3.setVisibility(View.GONE);
                        lblChart_4.setVisibility(View.GONE);
                        lblChart_5.setVisibility(View.GONE);
                        break;
                    case 2:
                        lblChart_1.setVisibility(View.GONE);
                        lblChart_2.setVisibility(View.GONE);
                        lblChart_3.setVisibility(View.VISIBLE);
                        lblChart_4.setVisibility(View.GONE);
                        lblChart_5.setVisibility(View.GONE);
                        break;
                    case 3:
                        lblChart_1.setVisibility(View.GONE);
                        lblChart_2.setVisibility(View.GONE);
                        lblChart_3.setVisibility(View.GONE);
                        lblChart_4.setVisibility(View.VISIBLE);
                        lblChart_5.setVisibility(View.GONE);
                        break;
                    case 4:
                        lblChart_1.setVisibility(View.GONE);
                        lblChart_2.setVisibility(View.GONE);
                        lblChart_3.setVisibility(View.GONE);
                        lblChart_4.setVisibility(View.GONE);
                        lblChart_5.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        lblChart_1 = view.findViewById(R.id.chart1);
        lblChart_2 = view.findViewById(R.id.chart2);
        lblChart_3 = view.findViewById(R.id.chart3);
        lblChart_4 = view.findViewById(R.id.chart4);
        lblChart_5 = view.findViewById(R.id.chart5);

        // Must come after the findViewById calls, since initLineChart identifies charts by
        // comparing them with these fields.
        initLineChart(lblChart_1);
        initLineChart(lblChart_2);
        initLineChart(lblChart_3);
        initBarChart(lblChart_4);
        initBarChart(lblChart_5);

        // Data must be loaded before the fill calls below, which read the list and map fields.
        readValues();

        setData(0,zoomOnFirstBuild, lblChart_1, set1);
        setData(1,zoomOnFirstBuild, lblChart_2, set2);
        setData(2,zoomOnFirstBuild, lblChart_3, set3);

        // Index 3 selects linePlotArray_4 and the fourth label column, drawn as bars.
        setBarData(3, zoomOnFirstBuild, lblChart_4, set4);
        setBarDataWeek(4, zoomOnFirstBuild, lblChart_5, set5);

        // Cleared after the first build so a recreated view of this fragment is not zoomed again.
        zoomOnFirstBuild=false;

        return view;
    }

    /**
     * Builds five bars from the single week record in reverse column order: x 1 shows week_value_5
     * and x 5 shows week_value_1. Each bar carries its matching week_name as entry data. With no
     * week record, every bar is 0 and its name data is null. A missing or non-numeric value column
     * makes Float.parseFloat throw.
     */
    private void setBarDataWeek(final int lineSelectedIndex, boolean zoom, final BarChart chart, BarDataSet setT){
        ArrayList<BarEntry> valuesTemp = new ArrayList<>();
        float topValue=0f;

        for (int i = 1; i < 6; i++) {
            float val;
            int top=6-i;

            String weekColumnName="week_name_"+top;
            String weekValueColumnName="week_value_"+top;

            if (weekPlotArray.size()>0) {
                val=Float.parseFloat(weekPlotArray.get(weekValueColumnName));
            } else {
                val=0;
            }

            if(val>topValue){
                topValue=val;
            }

            BarEntry entry = new BarEntry(i, val);
            entry.setData(weekPlotArray.get(weekColumnName));
            valuesTemp.add(entry);
        }

        // The week chart uses a fixed top of 7 rather than one derived from its values.
        chart.getAxisLeft().setAxisMaximum(7f);

        BarDataSet set1;

        // If the chart already has data, the values are swapped in place. The set, the data object
        // and the chart are then notified in that order so the bars redraw with new bounds.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(valuesTemp);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(valuesTemp, "");
            set1.setDrawIcons(false);

            // Only indexes 3 and 4 set a bar colour; any other index keeps the library default.
            if(lineSelectedIndex==3){
                set1.setColor(Color.parseColor("#FF951A"));

            }else if(lineSelectedIndex==4){
                set1.setColor(Color.parseColor("#ff5e57"));
            }

            set1.setValueTextSize(12f);

            //Dashed lines options
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{5f, 2.5f}, 0f));
            set1.setFormSize(15.f);
            // Overrides the 12 set above, so value labels are drawn at size 9.
            set1.setValueTextSize(9f);
            set1.setValueTextColor(Color.parseColor("#0059B2"));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            // LargeValueFormatter formats the value label drawn over each bar.
            data.setValueFormatter(new LargeValueFormatter());

            chart.setData(data);
        }

    }

    /**
     * Turns the rows of the series chosen by lineSelectedIndex into bars at x 0 to n-1, with the
     * row date string as entry data.
     */
    private void setBarData(final int lineSelectedIndex, boolean zoom, final BarChart chart, BarDataSet setT){
        ArrayList<BarEntry> valuesTemp = new ArrayList<>();
        ArrayList<HashMap<String, String>> tempValues=null;
        float topValue=0f;

        switch (lineSelectedIndex){
            case 0: tempValues=linePlotArray_1; break;
            case 1: tempValues=linePlotArray_2; break;
            case 2: tempValues=linePlotArray_3; break;
            case 3: tempValues=linePlotArray_4; break;
            case 4: tempValues=linePlotArray_5; break;
        }

        BarEntry entry;

        for (int i = 0; i < tempValues.size(); i++) {
            // Reads the column named by linePlotLabels, so lineSelectedIndex must be 0 to 3 to
            // match a label. A null or non-numeric value makes Float.parseFloat throw.
            float val=Float.parseFloat(tempValues.get(i).get(linePlotLabels[lineSelectedIndex]));
            String strDate= tempValues.get(i).get("customer_lipometry_datetime");

            if(val>topValue){
                topValue=val;
            }

            entry = new BarEntry(i, val);
            entry.setData(strDate);
            valuesTemp.add(entry);
        }

        // Adds five units of headroom above the tallest bar: a top value of 42 gives a maximum of
        // 47, and an empty series gives 5.
        chart.getAxisLeft().setAxisMaximum(topValue+5f);

        BarDataSet set1;

        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(valuesTemp);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            set1 = new BarDataSet(valuesTemp, "");
            set1.setDrawIcons(false);

            if(lineSelectedIndex==3){
                set1.setColor(Color.parseColor("#FF951A"));

            }else if(lineSelectedIndex==4){
                set1.setColor(Color.parseColor("#ff5e57"));

            }

            set1.setValueTextSize(12f);

            //Dashed lines options
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{5f, 2.5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);
            set1.setValueTextColor(Color.parseColor("#0059B2"));

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1);

            BarData data = new BarData(dataSets);
            data.setValueFormatter(new LargeValueFormatter());

            chart.setData(data);

            // Zoom runs only when new data is created, not on refresh. x is scaled by 2 around the
            // chart's x maximum, then the view moves toward x 1000. That lies past every row index
            // below 1000, so the highest positions come into view.
            if (zoom) {
                chart.zoom(2, 0f, chart.getXChartMax(), 0f);
                chart.moveViewToX(1000f);
            }
        }
    }

    /**
     * Same flow as setBarData but for line charts, with a proportional axis top and a 4x first
     * zoom.
     */
    private void setData(final int lineSelectedIndex, boolean zoom, final LineChart chart, LineDataSet setT) {

        ArrayList<Entry> values = new ArrayList<Entry>();
        ArrayList<HashMap<String, String>> tempValues=null;

        switch (lineSelectedIndex){
            case 0: tempValues=linePlotArray_1; break;
            case 1: tempValues=linePlotArray_2; break;
            case 2: tempValues=linePlotArray_3; break;
            case 3: tempValues=linePlotArray_4; break;
        }

        float top=0;

        for (int i = 0; i < tempValues.size(); i++) {
            float val=Float.parseFloat(tempValues.get(i).get(linePlotLabels[lineSelectedIndex]));
            String strDate= tempValues.get(i).get("customer_lipometry_datetime");

            if(val>top){
                top=val;
            }

            Entry entry = new Entry(i, val);
            entry.setData(strDate);

            values.add(entry);
        }

        // Top plus a fifth for headroom: a top value of 80 gives 96. With no rows, top stays 0, so
        // the axis range collapses to 0 to 0.
        chart.getAxisLeft().setAxisMaximum(top+(top/5f));


        LineDataSet set1;

        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) chart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            chart.getData().notifyDataChanged();

            chart.notifyDataSetChanged();
        } else {
            set1 = new LineDataSet(values, "");
            set1.setDrawIcons(false);

            // Line and circle colours are set only for indexes 0 to 2; any other index keeps the
            // library defaults.
            if(lineSelectedIndex==0){//Baros
                set1.setColor(Color.parseColor("#FF951A"));
                set1.setCircleColor(Color.parseColor("#FF5C26"));

            }else if(lineSelectedIndex==1){ //Lipos
                set1.setColor(Color.parseColor("#ff5e57"));
                set1.setCircleColor(Color.parseColor("#ff3f34"));

            }else if(lineSelectedIndex==2){
                set1.setColor(Color.parseColor("#0be881"));
                set1.setCircleColor(Color.parseColor("#05c46b"));
            }

            set1.setLineWidth(4f);
            set1.setCircleRadius(5f);
            set1.setDrawCircleHole(false);
            set1.setValueTextSize(12f);

            //Dashed lines options
            set1.setFormLineWidth(1f);
            set1.setFormLineDashEffect(new DashPathEffect(new float[]{5f, 2.5f}, 0f));
            set1.setFormSize(15.f);
            set1.setValueTextSize(9f);
            set1.setValueTextColor(Color.parseColor("#0059B2"));

            // Fill is off, but if turned on the formatter shades down to the left axis minimum,
            // which initLineChart sets to 0.
            set1.setDrawFilled(false);
            set1.setFillFormatter(new IFillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return chart.getAxisLeft().getAxisMinimum();
                }
            });

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets
            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            chart.setData(data);

            // Zooms x by 4 on first creation only; moveViewToX then brings the highest positions
            // into view, as in setBarData.
            if (zoom) {
                chart.zoom(4, 0f, chart.getXChartMax(), 0f);
                chart.moveViewToX(1000f);
            }

        }
    }

    /**
     * Selection needs no handling here; the marker set on each chart shows the highlighted entry.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
