/*
 * Lists the signed-in user's quizzes in a two-column grid so one can be picked for editing, with a
 * search box that filters by title. onCreate reads the user's comma-separated pin string once,
 * then attaches a lasting listener on the quiz node that keeps only quizzes whose keys appear in
 * that string. Every change under the quiz node builds a new list, puts it in a new AdapterQuiz
 * and stores it in quizList for the search filter. A tap opens UpdateQuizDetailsActivity with the
 * quiz pin, and onDestroy detaches the quiz listener if one was attached.
 */
package in.zenrovo.quizit.Junk;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.inputmethod.EditorInfo;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.zenrovo.quizit.Activities.UpdateQuizDetailsActivity;
import in.zenrovo.quizit.Model.AdapterQuiz;
import in.zenrovo.quizit.Model.Quiz;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Serves as the AdapterQuiz click listener, so taps on every card built here arrive at
 * onQuizViewHolderClick.
 */
public class UpdateQuizActivity extends AppCompatActivity implements AdapterQuiz.OnViewHolderClickListener {

    /**
     * Holds the quiz cards; its adapter is swapped whenever the data or the search text changes.
     */
    RecyclerView lvQuestion;
    FirebaseDatabase database;
    DatabaseReference quizReference, userReference;
    /**
     * Assigned only once a non-empty pin string is read; null otherwise, which onDestroy checks.
     */
    ValueEventListener quizListener;
    /**
     * Most recent full quiz list, read by the search filter; empty until the first data change
     * arrives.
     */
    ArrayList<Quiz> quizList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the saved-quiz layout, which must contain the quizView RecyclerView found below.
        setContentView(R.layout.activity_saved_quiz);
        database = FirebaseDatabase.getInstance();
        quizReference = database.getReference().child(Utilities.QUIZ);

        // The user node is keyed by the id from SessionData; the pin child below it is read
        // relative to this reference.
        userReference = database.getReference(Utilities.USERS).child(new SessionData(getApplicationContext()).getUserId());

        lvQuestion = findViewById(R.id.quizView);
        lvQuestion.setHasFixedSize(true);
        // Two columns, so cards fill the rows left to right, then top to bottom.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        lvQuestion.setLayoutManager(gridLayoutManager);

        try {
            // The pin value is read once, but the quiz node below is watched until onDestroy, so the
            // grid is rebuilt on every change under it.
            userReference.child(Utilities.PIN).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // A user without a pin value gives a null getValue(), whose toString()
                        // throws; the catch prints it and leaves the grid empty with no quiz
                        // listener.
                        final String pins = dataSnapshot.getValue().toString();
                        // An empty pin string means no quiz listener is attached.
                        if (!pins.equals("") && !pins.equals(null)) {
                            quizListener = quizReference.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    // Built fresh per change so the adapter and quizList never see
                                    // a partial list.
                                    ArrayList<Quiz> arrayList = new ArrayList<>();
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        // The stored value is comma-separated pins, and one of
                                        // them must equal the key: "12345,678" matches "678" only.
                                        if (Arrays.asList(pins.split(",")).contains(snapshot.getKey())) {
                                            Log.e("snap", snapshot.toString());
                                            Quiz quiz = new Quiz();
                                            // A matching quiz missing its title or description
                                            // makes toString() throw on null, which ends this
                                            // callback before the adapter is set.
                                            quiz.setTitle(snapshot.child("title").getValue().toString());
                                            quiz.setDescription(snapshot.child("description").getValue().toString());
                                            quiz.setPin(snapshot.getKey());
                                            arrayList.add(quiz);
                                            Log.e("arq", quiz.toString());
                                        }
                                    }
                                    Log.e("ar", arrayList.toString());
                                    // A new adapter instead of a notify call, so the grid shows
                                    // exactly this snapshot.
                                    AdapterQuiz adapter = new AdapterQuiz(arrayList, UpdateQuizActivity.this);
                                    lvQuestion.setAdapter(adapter);
                                    // Replaced rather than mutated, so the search filter works on
                                    // the newest data; active search text is not reapplied.
                                    quizList = arrayList;
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (quizListener != null) {
            // Detaching stops the lasting listener from rebuilding the grid once the activity is
            // destroyed.
            quizReference.removeEventListener(quizListener);
        }
    }

    @Override
    public void onQuizViewHolderClick(Quiz quiz) {
        Intent intent = new Intent(this, UpdateQuizDetailsActivity.class);
        intent.putExtra(Utilities.PIN, quiz.getPin());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Associate searchable configuration with the SearchView
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Links the view to this activity's searchable configuration; filtering itself happens in
        // the text listener.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only focus is cleared; returning false lets the SearchView perform its default
                // submit action.
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text restores the full quizList.
                if (newText.length() < 1) {
                    AdapterQuiz adapter = new AdapterQuiz(quizList, UpdateQuizActivity.this);
                    lvQuestion.setAdapter(adapter);
                } else {
                    ArrayList<Quiz> matches = new ArrayList<>();
                    for (int i = 0; i < quizList.size(); i++) {
                        // Title match is case-insensitive by substring: "geo" finds "Geography"
                        // and "World Geo Quiz".
                        if (quizList.get(i).getTitle().toLowerCase().contains(newText.toLowerCase())) {
                            matches.add(quizList.get(i));
                        }
                        // Reset after every item, so the final pass shows all matches; an empty
                        // quizList sets no adapter and the grid keeps its contents.
                        AdapterQuiz adapter = new AdapterQuiz(matches, UpdateQuizActivity.this);
                        lvQuestion.setAdapter(adapter);
                    }
                }
                // Returning false leaves the SearchView's own text-change handling in place.
                return false;
            }
        });
        // Returning true shows the inflated menu.
        return true;
    }
}
