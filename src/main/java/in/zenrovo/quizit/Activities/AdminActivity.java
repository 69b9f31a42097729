/*
 * Home screen for a quiz creator. It reads the signed-in user's comma-separated pin list once,
 * then listens live to the whole quiz node and shows as cards only the quizzes whose key is one of
 * those pins. The loaded list is kept in quizList, which the toolbar search filters by title, and
 * tapping a card opens that quiz's details by pin. Three buttons open the create, saved and update
 * screens, and onDestroy detaches the live listener if one was added.
 */
package in.zenrovo.quizit.Activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.zenrovo.quizit.Junk.SavedQuizActivity;
import in.zenrovo.quizit.Junk.UpdateQuizActivity;
import in.zenrovo.quizit.Model.AdapterQuiz;
import in.zenrovo.quizit.Model.Quiz;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class AdminActivity extends AppCompatActivity implements AdapterQuiz.OnViewHolderClickListener {
    RelativeLayout btCreate;
    Button btSaved,btUpdate;
    RecyclerView lvQuestion;
    DatabaseReference quizReference,userReference;
    /**
     * Stays null when the user's pin list is empty, because the quiz listener is then never added.
     */
    ValueEventListener quizListener;
    FirebaseDatabase database;
    /**
     * The last list built by the quiz listener, starting empty. The search filter reads it and
     * never changes it.
     */
    ArrayList<Quiz> quizList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin);
        btCreate=findViewById(R.id.btCreate);
        btUpdate=findViewById(R.id.btUpdate);
        btSaved=findViewById(R.id.btSaved);
        btCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AdminActivity.this,AddQuizActivity.class);
                startActivity(intent);
            }
        });

        btSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AdminActivity.this,SavedQuizActivity.class);
                startActivity(intent);
            }
        });
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AdminActivity.this,UpdateQuizActivity.class);
                startActivity(intent);
            }
        });
        database=FirebaseDatabase.getInstance();
        quizReference= database.getReference().child(Utilities.QUIZ);
        userReference= database.getReference(Utilities.USERS).child(new SessionData(getApplicationContext()).getUserId());
        lvQuestion=findViewById(R.id.quizView);
        lvQuestion.setHasFixedSize(true);
        // A single span, so the grid lays the cards out as one vertical column.
        GridLayoutManager manager=new GridLayoutManager(this,1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        lvQuestion.setLayoutManager(manager);
        try {
            // A single read, so the pin list is fixed for the life of this screen. A quiz created
            // after the screen opens appears only once the screen is recreated.
            userReference.child(Utilities.PIN).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    try {
                        // comma-separated pins of the quizzes this user created; none stored yet
                        // reads as empty
                        Object value = dataSnapshot.getValue();
                        String pins = value == null ? "" : value.toString();
                        if(!pins.equals("") && !pins.equals(null)) {
                            // Listens to every quiz, not only this user's, and filters on the
                            // device each time anything under the node changes.
                            quizListener = quizReference.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    ArrayList<Quiz> ar = new ArrayList<Quiz>();
                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        // Each pin of the comma-joined string must equal the key.
                                        if (Arrays.asList(pins.split(",")).contains(snapshot.getKey())) {
                                            Log.e("snap", snapshot.toString());
                                            Quiz q = new Quiz();
                                            q.setPin(snapshot.getKey());
                                            // Only pin, title and description are set on each
                                            // card's Quiz.
                                            q.setTitle(snapshot.child("title").getValue().toString());
                                            q.setDescription(snapshot.child("description").getValue().toString());
                                            ar.add(q);
                                            Log.e("arq", q.toString());
                                        }
                                    }
                                    Log.e("ar", ar.toString());
                                    AdapterQuiz adapter = new AdapterQuiz(ar, AdminActivity.this);
                                    lvQuestion.setAdapter(adapter);
                                    // Replaced after each pass so the search filter works from the
                                    // latest snapshot.
                                    quizList = ar;
                                    // Hidden once the first filtering pass finishes, even when no
                                    // quiz matched.
                                    findViewById(R.id.pbLoader).setVisibility(View.GONE);
                                }
                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {
                                }
                            });
                        } else {
                            // no quizzes to list, so nothing is left to load
                            findViewById(R.id.pbLoader).setVisibility(View.GONE);
                        }
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            });
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (quizListener != null) {
            quizReference.removeEventListener(quizListener);
        }
    }

    @Override
    public void onQuizViewHolderClick(Quiz quiz) {
        Intent intent=new Intent(AdminActivity.this,ViewQuizDetailsActivity.class);
        // The pin is the only extra passed to the details screen.
        intent.putExtra(Utilities.PIN,quiz.getPin());
        startActivity(intent);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_main, menu);


        final SearchView searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);


        // Links the search view to this activity's searchable configuration from the search
        // service.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);


        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {

                // clear focus since this action is only triggered when  search button is clicked
                searchView.clearFocus();

                // Returning false leaves the submit to the SearchView's default handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // filter quizzes by title
                if (newText.length() < 1) {
                    // Empty text restores the unfiltered list.
                    AdapterQuiz adapter=new AdapterQuiz(quizList,AdminActivity.this);
                    lvQuestion.setAdapter(adapter);
                } else {
                    ArrayList<Quiz> matches = new ArrayList<Quiz>();
                    for (int i = 0; i < quizList.size(); i++) {
                        // Matches a case-insensitive substring of the title, so "MATH" matches
                        // "Basic maths".
                        if (quizList.get(i).getTitle().toLowerCase().contains(newText.toLowerCase())) {
                            matches.add(quizList.get(i));
                        }
                        AdapterQuiz adapter = new AdapterQuiz(matches, AdminActivity.this);
                        lvQuestion.setAdapter(adapter);
                    }
                }
                // Returning false lets the SearchView carry on with its default handling of the
                // change.
                return false;
            }
        });
        // Returning true makes the inflated menu show.
        return true;
    }
}
