/*
 * Displays a quiz the user has played, chosen by the PIN in the launching Intent, showing its
 * title, description, cover image and list of questions. Two one-shot Firebase Realtime Database
 * reads run independently: one on the quiz node fills the text fields and then asks Firebase
 * Storage for the image URL, which Glide draws over the placeholder. The other reads the questions
 * child to fill the RecyclerView and the count. The Done button is relabelled to open
 * HighScoreActivity for the same PIN.
 */
package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class PlayedQuizActivity extends AppCompatActivity implements AdapterQuestions.OnViewHolderClickListener {


    EditText etVisibleTo;
    TextView etTitle;
    TextView etDescription;
    RecyclerView lvQuestion;
    Button btCancel;
    Button btDone;
    TextView tvQCount;
    ImageView etAddImage;
    /**
     * Quiz PIN from the Intent; it keys the database nodes and the storage path, and is forwarded
     * to HighScoreActivity.
     */
    String pin;
    FirebaseStorage storage;
    StorageReference storageReference;

    FirebaseDatabase database;
    DatabaseReference userReference, quizReference, questionReference;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_played_quiz);

        pin = getIntent().getStringExtra(Utilities.PIN);
        
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        etVisibleTo = findViewById(R.id.etVisibleTo);

        lvQuestion = findViewById(R.id.lvQuestions);
        btCancel = findViewById(R.id.btCancel);
        btDone = findViewById(R.id.btDone);
        tvQCount = findViewById(R.id.tvQCount);
        storage = FirebaseStorage.getInstance();
        // The download below asks for child(pin) of this reference, so the file read is
        // images/<pin>/<pin>.
        storageReference = storage.getReference("images").child(pin);
        etAddImage = findViewById(R.id.etAddImage);
        // The placeholder stays until an image URL arrives, and is set again when loading it
        // throws.
        etAddImage.setImageDrawable(this.getResources().getDrawable(R.drawable.dummy));
        // The layout's Done button is relabelled here to open the leaderboard.
        btDone.setText("High Score");
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Go to the high score Activity
                Intent i = new Intent(PlayedQuizActivity.this, HighScoreActivity.class);
                i.putExtra(Utilities.PIN,pin);
                startActivity(i);
            }
        });
        // Adapter changes do not resize the RecyclerView, and nested scrolling is turned off
        // below, leaving scrolling to any enclosing scroll container.
        lvQuestion.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lvQuestion.setLayoutManager(llm);
        lvQuestion.setNestedScrollingEnabled(false);
        database = FirebaseDatabase.getInstance();
        userReference = database.getReference(Utilities.USERS).child(new SessionData(getApplicationContext()).getUserId());
         try{
             quizReference = database.getReference().child(Utilities.QUIZ).child(pin);

             // Single-value read: the listener fires once with the current quiz node and is then
             // removed, so later edits do not refresh this screen.
             quizReference.addListenerForSingleValueEvent(new ValueEventListener() {
                 @Override
                 public void onDataChange(DataSnapshot dataSnapshot) {
                     // If the quiz node is missing, m is null and the fields and placeholder
                     // stay as they are.
                     Quiz m = dataSnapshot.getValue(Quiz.class);
                     if (m == null) {
                         return;
                     }
                     etTitle.setText(m.getTitle());
                     etDescription.setText(m.getDescription());
                     try {
                         // Runs only after the quiz node has arrived; only a success listener is
                         // attached, so when no URL is returned the placeholder remains.
                         storageReference.child(pin).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                             @Override
                             public void onSuccess(Uri uri) {
                                 try{
                                     // Passing the activity ties the Glide request to this
                                     // activity's lifecycle.
                                     Glide.with(PlayedQuizActivity.this).load(uri.toString()).into(etAddImage);
                                 }catch(Exception e)
                                 {
                                     Log.e("sffds", "Dssffsd");
                                     e.printStackTrace();
                                     etAddImage.setImageDrawable(PlayedQuizActivity.this.getResources().getDrawable(R.drawable.dummy));
                                 }
                             }
                         });
                     }catch(Exception e)
                     {
                         Log.e("sd","Dsd");
                         e.printStackTrace();
                         etAddImage.setImageDrawable(PlayedQuizActivity.this.getResources().getDrawable(R.drawable.dummy));
                     }
                 }

                 @Override
                 public void onCancelled(DatabaseError databaseError) {

                 }
             });
         }
         catch(Exception e)
         {
             Log.e("questionReference","exception");
         }
        try{

            questionReference = database.getReference().child(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);
            questionReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<Question> list = new ArrayList<Question>();
                    // Each child of the questions node becomes one Question, and its database key
                    // is copied onto the model as the question pin.
                    for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                        Log.i("q", objSnapshot.toString());
                        Question model = objSnapshot.getValue(Question.class);
                        model.setQuePin(objSnapshot.getKey());
                        list.add(model);
                    }
                    // The adapter is built from the whole list in snapshot order, with this
                    // activity as its click listener.
                    AdapterQuestions adapterQest = new AdapterQuestions(list, PlayedQuizActivity.this, pin);
                    lvQuestion.setAdapter(adapterQest);


                    // Shows the count in brackets, e.g. three questions give "(3)" and an empty
                    // questions node gives "(0)", then hides the loading spinner.
                    tvQCount.setText("(" + list.size() + ")");
                    findViewById(R.id.pbLoader).setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
        catch(Exception e)
        {
            Log.e("questionReference","exception");
        }
    }


    @Override
    public void onQuestionViewHolderClick(Question question) {


    }
}
