/*
 * Shows a live bar chart of the scores stored under QUIZ/<pin>/SCORE for the quiz whose pin
 * arrives in the intent. Two persistent Firebase listeners run side by side: one keeps the
 * question count in count, and the other rebuilds userArray from the score children, reconfigures
 * the chart and calls setData. setData creates the bar data set on its first call and replaces
 * that set's entries on later calls. Both listeners are kept in fields so that onDestroy can
 * detach them.
 */
package in.zenrovo.quizit.Activities;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.model.GradientColor;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GraphActivity extends AppCompatActivity implements OnChartValueSelectedListener {
    FirebaseDatabase database;
    DatabaseReference questionReference, quizReference;
    LinearLayout graphLayout;
    BarChart chart;
    /**
     * One map per player, with the score child's key under USERNAME and its value as a string
     * under SCORE. It is replaced as a whole on every score update.
     */
    ArrayList<HashMap> userArray;
    ValueEventListener questionListener, scoreListener;
    /**
     * 0 until the questions arrive, in case the scores arrive first.
     */
    Integer count = 0;
    private String pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_graph);

        database = FirebaseDatabase.getInstance();
        pin = getIntent().getStringExtra(Utilities.PIN);

        quizReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.SCORE);
        questionReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);
        graphLayout = findViewById(R.id.graphLayout);
        // Fires again on every change to the question list, keeping count current.
        questionListener = questionReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Question> questionArray = new ArrayList<>();

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Log.i("q", ds.toString());
                    // Each child is mapped onto the Question model by Firebase's property
                    // matching.
                    Question question = ds.getValue(Question.class);
                    questionArray.add(question);
                }
                // Only the size is kept. The parsed questions are dropped after this callback.
                count = questionArray.size();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Rebuilds the bars on every change to QUIZ/<pin>/SCORE, so scores appear as players
        // answer. Both listeners are removed in onDestroy.
        scoreListener = quizReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A fresh list on each update, so players whose scores were removed also drop out
                // of the chart.
                userArray = new ArrayList<>();
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    HashMap hashMap = new HashMap();
                    String name = ds.getKey();
                    // Kept as a string and parsed back with Float.parseFloat in setData, which
                    // throws NumberFormatException for a non-numeric score.
                    String score = ds.getValue().toString();
                    hashMap.put(Utilities.USERNAME, name);
                    hashMap.put(Utilities.SCORE, score);

                    userArray.add(hashMap);
                }

                // Every score update re-applies all of these chart settings before the data is
                // set.
                chart = findViewById(R.id.chart1);
                chart.setOnChartValueSelectedListener(GraphActivity.this);

                chart.setDrawBarShadow(false);
                chart.setDrawValueAboveBar(true);

                chart.getDescription().setEnabled(false);

                // if more than 60 entries are displayed in the chart, no values will be
                // drawn
                chart.setMaxVisibleValueCount(60);

                // scaling can now only be done on x- and y-axis separately
                chart.setPinchZoom(false);

                chart.setDrawGridBackground(false);

                XAxis xAxis = chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                // A granularity of 1 keeps x labels on whole numbers, one per bar index.
                xAxis.setGranularity(1f);
                xAxis.setLabelCount(7);

                YAxis leftAxis = chart.getAxisLeft();
                leftAxis.setLabelCount(8, false);
                leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                leftAxis.setSpaceTop(15f);
                // Both axes start at 0, so a score of 0 shows as an empty bar, not a negative
                // range.
                leftAxis.setAxisMinimum(0f);

                YAxis rightAxis = chart.getAxisRight();
                rightAxis.setDrawGridLines(false);
                rightAxis.setLabelCount(8, false);
                rightAxis.setSpaceTop(15f);
                rightAxis.setAxisMinimum(0f);


                Legend l = chart.getLegend();
                l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
                l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
                l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
                l.setDrawInside(false);
                l.setForm(Legend.LegendForm.SQUARE);
                l.setFormSize(9f);
                l.setTextSize(11f);
                l.setXEntrySpace(4f);

                // Passes the player count and count * 20. For example, 5 questions give 100, while
                // 0 questions loaded gives 0.
                setData(userArray.size(), count*20);
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        Button btn=findViewById(R.id.btExit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * count must not exceed userArray.size(). Bar i takes x = i, the player's position in
     * userArray, and y = the parsed score; for example, players with "40" and "60" become entries
     * (0, 40) and (1, 60).
     */
    private void setData(int count, float range) {


        ArrayList<BarEntry> barEntries = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            float val = Float.parseFloat(userArray.get(i).get(Utilities.SCORE).toString());
            barEntries.add(new BarEntry(i, val));
        }

        BarDataSet set;

        // Later updates reuse the first data set and only swap its entries, so colours and label
        // are kept.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            set = (BarDataSet) chart.getData().getDataSetByIndex(0);
            set.setValues(barEntries);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
            // notifyDataSetChanged does not redraw, so the new bars are drawn from here
            chart.invalidate();


        } else {
            // On the first call the set gets the "LeaderBoard" label and five gradients whose
            // start and end colours are equal, so each bar is a solid colour. Bars take these
            // colours in turn.
            set = new BarDataSet(barEntries, "LeaderBoard");
            set.setDrawIcons(false);

            int startColor1 = ContextCompat.getColor(this, android.R.color.holo_orange_light);
            int startColor2 = ContextCompat.getColor(this, android.R.color.holo_blue_light);
            int startColor3 = ContextCompat.getColor(this, android.R.color.holo_purple);
            int startColor4 = ContextCompat.getColor(this, android.R.color.holo_green_light);
            int startColor5 = ContextCompat.getColor(this, android.R.color.holo_red_light);
            int endColor1 = ContextCompat.getColor(this, android.R.color.holo_orange_light);
            int endColor2 = ContextCompat.getColor(this, android.R.color.holo_blue_light);
            int endColor3 = ContextCompat.getColor(this, android.R.color.holo_purple);
            int endColor4 = ContextCompat.getColor(this, android.R.color.holo_green_light);
            int endColor5 = ContextCompat.getColor(this, android.R.color.holo_red_light);

            List<GradientColor> gradientColors = new ArrayList<>();
            gradientColors.add(new GradientColor(startColor1, endColor1));
            gradientColors.add(new GradientColor(startColor2, endColor2));
            gradientColors.add(new GradientColor(startColor3, endColor3));
            gradientColors.add(new GradientColor(startColor4, endColor4));
            gradientColors.add(new GradientColor(startColor5, endColor5));


            set.setGradientColors(gradientColors);

            ArrayList<IBarDataSet> dataSets = new ArrayList<>();
            dataSets.add(set);


            BarData data = new BarData(dataSets);
            data.setValueTextSize(10f);
            // Each bar fills 0.9 of its x unit, which leaves a small gap between neighbouring
            // bars.
            data.setBarWidth(0.9f);


            chart.setData(data);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing both listeners stops Firebase callbacks from touching views after the activity
        // is gone.
        super.onDestroy();
        questionReference.removeEventListener(questionListener);
        quizReference.removeEventListener(scoreListener);
    }

    /**
     * Required by OnChartValueSelectedListener. Selecting a bar does nothing here.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }
}
