/*
 * Home screen for a player: it lists the quizzes the user has played and lets them join a new one
 * by pin. A persistent listener on the user's played-pin value, a comma-separated string, in turn
 * keeps a second persistent listener on the whole quiz node. That node's children are filtered to
 * those pins and shown through AdapterQuiz. Join opens a pin dialog; Verify reads all quizzes once
 * to check that the pin exists, then checkIsAlreadyPlayed reads the user's score entry for it and
 * either opens GameActivity or refuses. onDestroy removes both persistent listeners.
 */
package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

import in.zenrovo.quizit.Model.AdapterQuiz;
import in.zenrovo.quizit.Model.Quiz;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives row taps from AdapterQuiz through onQuizViewHolderClick.
 */
public class UserActivity extends AppCompatActivity implements AdapterQuiz.OnViewHolderClickListener{

    Button btCancel, btVerify;
    EditText etPin;
    /**
     * The pin dialog now showing; Verify and Cancel both dismiss it through this field.
     */
    AlertDialog dialog;

    FirebaseDatabase database;
    /**
     * playedPinReference is users/<userId>/playedPin, read as a comma-separated string of pins;
     * userPlayedReference is rebuilt for each pin that is checked.
     */
    DatabaseReference quizReference, userPlayedReference,playedPinReference;
    /**
     * Kept so that onDestroy and the next played-pin change can remove them; quizListener stays
     * null until a non-empty played-pin value arrives.
     */
    ValueEventListener playedPinListener, quizListener;
    RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        Button btJoin = findViewById(R.id.btJoin);
        database = FirebaseDatabase.getInstance();
        quizReference = database.getReference(Utilities.QUIZ);
        playedPinReference = database.getReference().child(Utilities.USERS).child(new SessionData(this).getUserId()).child(Utilities.PLAYED_PIN);

        btJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPin();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // A one-column grid, so the rows stack like a vertical list.
        GridLayoutManager glm = new GridLayoutManager(this,1);
        glm.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(glm);

        // Loading starts here; the loader stays up until one of the listeners below hides it.
        getPlayedQuiz();
    }

    private void getPlayedQuiz() {
        try {
            // A persistent listener until onDestroy: it runs now and again every time the
            // played-pin value changes.
            playedPinListener = playedPinReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        // When nothing is stored yet, getValue() is null and reads as empty.
                        Object value = dataSnapshot.getValue();
                        final String playedPins = value == null ? "" : value.toString();
                        // The quiz listener of the previous played-pin value is replaced.
                        if (quizListener != null) {
                            quizReference.removeEventListener(quizListener);
                        }
                        if(!playedPins.equals("") && !playedPins.equals(null)) {
                            quizListener = quizReference.addValueEventListener(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    ArrayList<Quiz> arrayList = new ArrayList<Quiz>();
                                    // Example: with 1234,5678 stored, the split gives [1234,
                                    // 5678]; key 5678 is listed while 567 is not, because whole
                                    // elements are compared, not substrings.
                                    for(DataSnapshot snapshot:dataSnapshot.getChildren()) {
                                        // The stored value is comma-separated played pins, and
                                        // one of them must equal the key.
                                        if(Arrays.asList(playedPins.split(",")).contains(snapshot.getKey())) {
                                            Log.e("snap",snapshot.toString());
                                            Quiz quiz = new Quiz();
                                            quiz.setPin(snapshot.getKey());
                                            // Only pin, title and description are filled, and each
                                            // matching quiz node needs both title and description
                                            // children for toString to succeed.
                                            quiz.setTitle(snapshot.child("title").getValue().toString());
                                            quiz.setDescription(snapshot.child("description").getValue().toString());
                                            arrayList.add(quiz);
                                            Log.e("arq", quiz.toString());
                                        }
                                    }
                                    Log.e("ar", arrayList.toString());
                                    // A new adapter replaces the list whenever any quiz changes,
                                    // since this listener watches the whole quiz node.
                                    AdapterQuiz adapterQuiz = new AdapterQuiz(arrayList, UserActivity.this);
                                    recyclerView.setAdapter(adapterQuiz);
                                    MKLoader progressBar = findViewById(R.id.pbLoader);
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                }
                            });
                        } else {
                            // nothing played yet, so nothing is left to load
                            findViewById(R.id.pbLoader).setVisibility(View.GONE);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing both listeners stops callbacks into a destroyed activity; quizListener may
        // still be null if nothing was played.
        playedPinReference.removeEventListener(playedPinListener);
        if (quizListener != null) {
            quizReference.removeEventListener(quizListener);
        }
    }

    /**
     * Builds a new dialog on each Join press and replaces the etPin, button and dialog fields, so
     * the Verify handler always reads the latest dialog.
     */
    public void getPin() {
        try {
            // Block touches on the activity while the dialog is being set up
            UserActivity.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(UserActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
            View dialogLayout = View.inflate(UserActivity.this, R.layout.custom_otp_alert_dialogue, null);
            builder.setView(dialogLayout);

            etPin = dialogLayout.findViewById(R.id.et_otp);
            btVerify = dialogLayout.findViewById(R.id.btVerify);
            btCancel = dialogLayout.findViewById(R.id.btCancel);

            btVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("btver","enter");
                    // Reads every quiz once and compares each key to the typed pin. Keys within a
                    // node are unique, so at most one child matches; an unknown pin, including
                    // empty text, matches none and gives Invalid Pin.
                    quizReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            try {
                                boolean valid = false;
                                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                    Log.e("snap",snapshot.getKey());
                                    if (snapshot.getKey().equals(etPin.getText().toString())) {
                                        // The dialog closes before the score check, whose outcome
                                        // arrives in a later callback.
                                        dialog.dismiss();
                                        checkIsAlreadyPlayed(etPin.getText().toString());
                                        valid = true;
                                    }
                                }
                                if (!valid)
                                    Toast.makeText(UserActivity.this, "Invalid Pin", Toast.LENGTH_SHORT).show();
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onCancelled(DatabaseError databaseError) { }
                    });

                }
            });

            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            dialog.show();
            // Taps outside do not close the dialog; only Cancel, Verify with a valid pin, or back
            // do.
            dialog.setCanceledOnTouchOutside(false);
            // Touches return to the activity once the dialog is showing.
            UserActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads quiz/<pin>/score/<userId> once to decide whether this user may start the quiz.
     */
    private void checkIsAlreadyPlayed(String pin) {

        userPlayedReference = database.getReference().child(Utilities.QUIZ).child(pin).child(Utilities.SCORE).child(new SessionData(this).getUserId());
        userPlayedReference.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // A missing entry makes getValue() null, so toString throws here and control
                    // jumps to the catch.
                    Log.e("ss",dataSnapshot.getValue().toString());
                    // The game opens only when the stored value equals the user's own id; any
                    // other stored value counts as already played.
                    if(dataSnapshot.getValue().toString().equals(new SessionData(UserActivity.this).getUserId())) {
                        Intent intent = new Intent(UserActivity.this, GameActivity.class);
                        // The pin comes from the dialog field, which still holds the text that was
                        // matched and passed in as pin.
                        intent.putExtra(Utilities.PIN, etPin.getText().toString());
                        startActivity(intent);
                    }else {
                        Toast.makeText(UserActivity.this,"You have already played this game",Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    // No score stored yet for this user, so the game can be played
                    Intent intent = new Intent(UserActivity.this, GameActivity.class);
                    intent.putExtra(Utilities.PIN, etPin.getText().toString());
                    startActivity(intent);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    @Override
    public void onQuizViewHolderClick(Quiz quiz) {
        // A played quiz opens PlayedQuizActivity with its pin instead of starting the game again.
        Intent intent = new Intent(UserActivity.this,PlayedQuizActivity.class);
        intent.putExtra(Utilities.PIN,quiz.getPin());
        startActivity(intent);
    }
}
