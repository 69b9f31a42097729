/*
 * Shows a quiz's leaderboard by hosting a HighScoreFragment built from the PIN in the launching
 * Intent, and lets the action-bar graph item open GraphActivity for that same PIN. The PIN is read
 * once in onCreate and kept in a field so the menu handler can forward it, while the fragment's
 * exit callback closes the activity.
 */
package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import in.zenrovo.quizit.Fragments.HighScoreFragment;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

public class HighScoreActivity extends AppCompatActivity implements HighScoreFragment.OnFragmentInteractionListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    private String gameID;

    /**
     * PIN of the quiz whose scores are shown; set in onCreate and reused when opening the graph.
     */
    private String pin;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pin = getIntent().getStringExtra(Utilities.PIN);
        // The leaderboard itself is the fragment GameActivity shows after a game
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, HighScoreFragment.newInstance(pin, ""))
                    .commit();
        }
    }

    @Override
    public void onExitButtonInteraction() {
        finish();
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
            Intent i = new Intent(HighScoreActivity.this,GraphActivity.class);
            i.putExtra(Utilities.PIN,pin);
            startActivity(i);
        }

        // Returns true for every item, so any menu click counts as handled, not only the graph
        // item.
        return true;
    }



}
