package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

import in.zenrovo.quizit.HighScoreList;
import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class HighScoreActivity extends AppCompatActivity {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String gameID;

    FirebaseDatabase database;
    DatabaseReference quizReference,questionReference;
    ListView userList;

    private String pin;
    Integer count = 0;

    ArrayList<HashMap> questionList = new ArrayList<HashMap>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set the content view
        setContentView(R.layout.fragment_high_score);

        database = FirebaseDatabase.getInstance();
        pin = getIntent().getStringExtra(Utilities.PIN);

        // Scores and questions are both read from under the same quiz pin, which comes from the
        // launching intent's PIN extra.
        quizReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.SCORE);
        questionReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);

        userList = (ListView) findViewById(R.id.userList);



        // This listener stays attached and only refreshes count. It never touches the displayed
        // list.
        questionReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Question> list = new ArrayList<Question>();
                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                    Log.i("q", objSnapshot.toString());
                    Question model = objSnapshot.getValue(Question.class);
                    list.add(model);
                }
                count = list.size();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Runs again on every score change and rebuilds the whole adapter, so the ranking stays
        // live.
        quizReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList list = new ArrayList();
                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                    HashMap<String,String> hmCat = new HashMap<String,String>();
                    String user_name = objSnapshot.getKey();
                    String user_score = objSnapshot.getValue().toString();
                    hmCat.put(Utilities.USERNAME,user_name);
                    hmCat.put(Utilities.SCORE,user_score);
                    // The maximum is the question count times 20, so 5 questions give "100". It
                    // uses whatever count holds when the scores arrive. If scores load first it is
                    // "0", and a later question change does not rebuild this list.
                    hmCat.put("max", count*20+"");
                    list.add(hmCat);

                }
                Collections.sort(list,new Comparator<HashMap>() {

                    @Override
                    public int compare(HashMap lhs, HashMap rhs) {
                        // Scores are parsed as integers, so a non-numeric score throws here. The
                        // sort is ascending, and the reverse below puts the highest score first.
                        return new Integer(lhs.get(Utilities.SCORE).toString()).compareTo(new Integer(rhs.get(Utilities.SCORE).toString()));
                    }
                });
                // Reversing a stable sort leaves tied scores in the reverse of their snapshot
                // order.
                Collections.reverse(list);

                HighScoreList adapterQest = new HighScoreList(getApplicationContext(), list);
                userList.setAdapter(adapterQest);
                userList.deferNotifyDataSetChanged();
                // The list stays hidden behind the loader until the first score snapshot arrives.
                userList.setVisibility(View.VISIBLE);
                ((MKLoader) findViewById(R.id.pbLoader)).setVisibility(View.GONE);
                Button exitBtn = (Button) findViewById(R.id.btExit);
                exitBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_graph, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_graph) {
            // The graph screen needs the same quiz pin to load its data.
            Intent i = new Intent(HighScoreActivity.this,GraphActivity.class);
            i.putExtra(Utilities.PIN,pin);
            startActivity(i);
        }

        // Returns true for every item, including ones other than the graph action.
        return true;
    }



}
