/*
 * Shows one quiz in read-only form, chosen by the PIN in the launching intent: its title,
 * description, cover image and question list. onCreate binds the views, then starts two one-time
 * Realtime Database reads, one for the quiz node and one for its questions child. Each read fills
 * its own part of the screen when it returns, in either order. The cover image comes from Firebase
 * Storage once the quiz read succeeds. The bottom buttons close the screen or open the high scores
 * for the same PIN, and the menu's edit item hands the PIN to the editor screen.
 */
package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.zenrovo.quizit.Model.AdapterQuestions;
import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.Model.Quiz;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;

/**
 * Passed to AdapterQuestions as its click listener when the question list is built.
 */
public class ViewQuizDetailsActivity extends AppCompatActivity implements AdapterQuestions.OnViewHolderClickListener {

    TextView etTitle, etDescription;
    ImageView etAddImage;
    EditText etVisibleTo;
    RecyclerView lvQuestion;
    Button btCancel, btDone;

    FirebaseDatabase database;
    DatabaseReference quizReference, questionReference;
    DatabaseReference userReference;

    String pin;
    FirebaseStorage storage;
    StorageReference storageReference;
    TextView tvQCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_details);
        // The PIN keys every lookup below, namely the quiz node, its questions child and the image
        // folder, and it is forwarded to the high-score and edit screens.
        pin = getIntent().getStringExtra(Utilities.PIN);
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        etVisibleTo = findViewById(R.id.etVisibleTo);
        lvQuestion = findViewById(R.id.lvQuestions);

        btCancel = findViewById(R.id.btCancel);
        btDone = findViewById(R.id.btDone);

        tvQCount = findViewById(R.id.tvQCount);
        storage = FirebaseStorage.getInstance();
        // Points at images/<pin>; the cover is later fetched one level deeper, at
        // images/<pin>/<pin>.
        storageReference = storage.getReference("images").child(pin);
        etAddImage = findViewById(R.id.etAddImage);
        // The placeholder stays in place unless the download URL lookup succeeds and Glide loads
        // the real image.
        etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
        // The layout's done button is relabeled and reused to open the high-score screen for this
        // quiz.
        btDone.setText("High Score");

        btCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewQuizDetailsActivity.this.finish();
            }
        });

        btDone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ViewQuizDetailsActivity.this, HighScoreActivity.class);
                intent.putExtra(Utilities.PIN, pin);
                startActivity(intent);
            }
        });


        // setHasFixedSize tells RecyclerView that changes to the adapter's content do not change
        // the list's own size, so it can skip relayout of the list itself.
        lvQuestion.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvQuestion.setLayoutManager(mLayoutManager);
        lvQuestion.setNestedScrollingEnabled(false);

        database = FirebaseDatabase.getInstance();

        userReference = database.getReference(Utilities.USERS).child(new SessionData(getApplicationContext()).getUserId());


        try {
            // A single-value read of the whole quiz node, so later edits to the quiz are not
            // reflected until the screen is opened again.
            quizReference = database.getReference().child(Utilities.QUIZ).child(pin);

            ValueEventListener quizEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // When no quiz exists under the PIN, q is null and the fields stay empty.
                    Quiz q = dataSnapshot.getValue(Quiz.class);
                    if (q == null) {
                        return;
                    }
                    etTitle.setText(q.getTitle());
                    etDescription.setText(q.getDescription());
                    try {
                        // Only a success listener is attached, so if the URL lookup fails, for
                        // example because no image is stored, the placeholder set in onCreate
                        // remains.
                        storageReference.child(pin).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                try {
                                    // Glide.with on this activity ties the load to the activity's
                                    // lifecycle.
                                    Glide.with(ViewQuizDetailsActivity.this).load(uri.toString()).into(etAddImage);
                                } catch (Exception e) {
                                    Log.e("sffds", "Dssffsd");
                                    e.printStackTrace();
                                    etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
                                }
                            }
                        });

                    } catch (Exception e) {
                        Log.e("sd", "Dsd");
                        e.printStackTrace();
                        etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            quizReference.addListenerForSingleValueEvent(quizEventListener);
        } catch (Exception e) {
            Log.e("questionReference", "exception");
        }

        try {
            // Reads quiz/<pin>/questions separately from the quiz read, so the list can arrive
            // before or after the title.
            questionReference = database.getReference().child(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);

            ValueEventListener questionsEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<Question> questions = new ArrayList<>();
                    try {
                        Log.i("dataSnapshot", dataSnapshot.toString());
                        // Each child's key is stored on its Question through setQuePin, because
                        // the object mapped from the child's value does not include the key.
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            Log.i("q", ds.toString());
                            Question q = ds.getValue(Question.class);
                            // An exception anywhere in this loop jumps to the catch below, so no
                            // adapter is set and the loader stays visible.
                            q.setQuePin(ds.getKey());
                            questions.add(q);
                        }
                        AdapterQuestions adapterQuestions = new AdapterQuestions(questions, ViewQuizDetailsActivity.this, pin);
                        lvQuestion.setAdapter(adapterQuestions);
                        // The count is shown in parentheses, for example "(5)" for five children,
                        // or "(0)" when the node has none.
                        tvQCount.setText("(" + questions.size() + ")");
                        // The loader is hidden only on this path; onCancelled does nothing, so a
                        // cancelled read leaves it showing.
                        findViewById(R.id.pbLoader).setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            questionReference.addListenerForSingleValueEvent(questionsEventListener);
        } catch (Exception e) {
            Log.e("questionReference", "exception");
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_edit) {
            // finish removes this screen, so leaving the editor does not return to these details.
            Intent intent = new Intent(this, UpdateQuizDetailsActivity.class);
            intent.putExtra(Utilities.PIN, pin);
            startActivity(intent);
            this.finish();
        }

        // Returning true for every item marks all menu selections as handled, not just the edit
        // item.
        return true;
    }

    @Override
    public void onQuestionViewHolderClick(Question question) {

    }
}
