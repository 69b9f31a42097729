/*
 * Runs one player's pass through the quiz whose pin arrives in the launching intent. onCreate
 * reads that quiz's questions once from Firebase into a shuffled list of string maps, then shows a
 * countdown fragment; when onStartQuiz runs, the first question's GamePlayFragment replaces it.
 * The 1-based questionNo and the answerHash are shared by the Next and Previous buttons and by
 * onQuestionFinish, and each of them swaps in the fragment for the new index. Moving past the last
 * question opens a confirmation dialog whose Yes runs finishQuiz, which stores the score and
 * played pin and shows the high-score fragment.
 */
package in.zenrovo.quizit.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.zenrovo.quizit.Fragments.CountDownFragment;
import in.zenrovo.quizit.Fragments.GamePlayFragment;
import in.zenrovo.quizit.Fragments.HighScoreFragment;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GameActivity extends AppCompatActivity implements GamePlayFragment.OnFragmentInteractionListener, HighScoreFragment.OnFragmentInteractionListener, CountDownFragment.OnFragmentInteractionListener {

    /**
     * Answers keyed by question number as a string, filled in onQuestionFinish and handed to every
     * new GamePlayFragment, so an earlier answer is still there when the player goes back to a
     * question.
     */
    HashMap<String, String> answerHash = new HashMap<>();
    FirebaseDatabase database;
    DatabaseReference questionReference, quizReference;
    /**
     * Each map holds the question, answer, three options and time as strings, plus the quiz pin
     * and the question's database key under "quePin".
     */
    ArrayList<HashMap> questionList = new ArrayList<>();
    /**
     * Question n sits at questionList index n - 1. totalScore only grows, from the nonzero scores
     * passed to onQuestionFinish.
     */
    Integer questionNo = 1, totalScore = 0;
    String pin;
    Button btNext, btPrev;
    TextView tvQuestionNo;
    TableRow tbQue;
    FragmentManager fragmentManager;
    FragmentTransaction ft;
    /**
     * Set by the first back press and cleared by a Runnable posted 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_with_friends);
        database = FirebaseDatabase.getInstance();
        // The pin selects the node QUIZ/<pin>, where questions are read here and scores are
        // written later.
        pin = getIntent().getStringExtra(Utilities.PIN);
        questionReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);
        btNext = findViewById(R.id.btNext);
        btPrev = findViewById(R.id.btPrevious);
        tbQue = findViewById(R.id.tbQue);
        tvQuestionNo = findViewById(R.id.tvQuestionNo);
        // Previous stays hidden on question 1. The Next handlers show it once the index moves past
        // 1.
        btPrev.setVisibility(View.INVISIBLE);
        // A single-value read, so question edits made after the load are not seen by this screen.
        questionReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                questionList.removeAll(questionList);
                Log.e("hgo", dataSnapshot.toString());

                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    // If a question lacks any of these fields, getValue() returns null and
                    // toString() throws, so that question is skipped and the rest still load.
                    try {
                        HashMap hashMap = new HashMap();
                        String question = ds.child(Utilities.QUESTION).getValue().toString();
                        String answer = ds.child(Utilities.ANSWER).getValue().toString();
                        String option1 = ds.child(Utilities.OPTION1).getValue().toString();
                        String option2 = ds.child(Utilities.OPTION2).getValue().toString();
                        String option3 = ds.child(Utilities.OPTION3).getValue().toString();
                        String timer = ds.child(Utilities.TIME).getValue().toString();
                        hashMap.put(Utilities.QUESTION, question);
                        hashMap.put(Utilities.ANSWER, answer);
                        hashMap.put(Utilities.OPTION1, option1);
                        hashMap.put(Utilities.OPTION2, option2);
                        hashMap.put(Utilities.OPTION3, option3);
                        hashMap.put(Utilities.PIN, pin);
                        hashMap.put(Utilities.TIME, timer);
                        hashMap.put("quePin", ds.getKey());
                        questionList.add(hashMap);
                        Log.e("questions", questionList.toString());
                        // The list is shuffled after each add, so its order is random once the
                        // loop ends, and questionNo indexes that shuffled order.
                        Collections.shuffle(questionList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The navigation row stays hidden during the countdown. onStartQuiz shows it
                // again.
                tbQue.setVisibility(View.GONE);
                fragmentManager = getSupportFragmentManager();
                ft = fragmentManager.beginTransaction();
                ft.replace(R.id.multiplayerContainer, CountDownFragment.newInstance("", ""));
                ft.commit();
            }


            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with 3 questions: on question 2, Next makes questionNo 3, which passes 3
                // <= 3, shows index 2 and labels the button Finish. A further press makes 4, so
                // the else branch runs.
                questionNo = questionNo + 1;

                if (questionNo <= questionList.size()) {
                    if (questionNo >= questionList.size()) {
                        btNext.setText("Finish");
                    } else {
                        btNext.setText("Next");
                    }
                    HashMap map = questionList.get(questionNo - 1);
                    fragmentManager = getSupportFragmentManager();
                    ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.multiplayerContainer, GamePlayFragment.newInstance(map, questionNo, answerHash));
                    ft.commit();
                    btPrev.setVisibility(View.VISIBLE);

                } else {
                    // Undoes the increment so the index still points at the last question while
                    // the dialog is open, or after No is chosen.
                    questionNo -= 1;
                    buildDialog(GameActivity.this, "Finish Aptitude", "Finish the Aptitude?");
                }
                tvQuestionNo.setText("Question " + questionNo);
            }
        });

        btPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going from question 2 to 1 shows index 0 and then hides Previous again, through
                // the check below.
                questionNo = questionNo - 1;

                if (questionNo <= questionList.size()) {
                    if (questionNo >= questionList.size()) {
                        btNext.setText("Finish");
                    } else {
                        btNext.setText("Next");
                    }
                    HashMap map = questionList.get(questionNo - 1);
                    fragmentManager = getSupportFragmentManager();
                    ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.multiplayerContainer, GamePlayFragment.newInstance(map, questionNo, answerHash));
                    ft.commit();

                } else {
                    buildDialog(GameActivity.this, "Finish Aptitude", "Finish the Aptitude?");
                }
                if (questionNo < 2) {
                    btPrev.setVisibility(View.INVISIBLE);
                }

                tvQuestionNo.setText("Question " + questionNo);
            }
        });
    }


    /**
     * Back leaves the game only when pressed twice within 2000 ms. The first press only shows a
     * toast and arms the flag.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Press back again to exit game", Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Records the answer, adds the score, and 500 ms later advances exactly as the Next button
     * does. The running total is written to QUIZ/<pin>/SCORE/<userId> after every answer, so the
     * stored score tracks progress before the quiz is finished.
     */
    @Override
    public void onQuestionFinish(int score, String text) {

        // Stored under the current number before the delayed advance changes questionNo.
        answerHash.put(questionNo.toString(), text);

        if (score != 0) {
            totalScore = totalScore + score;
        }
        // The half-second delay leaves the answered question on screen briefly. questionNo is read
        // when the Runnable runs, not when it is posted.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        questionNo = questionNo + 1;
                        if (questionNo <= questionList.size()) {
                            if (questionNo >= questionList.size()) {
                                btNext.setText("Finish");
                            } else {
                                btNext.setText("Next");
                            }
                            HashMap map = questionList.get(questionNo - 1);
                            fragmentManager = getSupportFragmentManager();
                            ft = fragmentManager.beginTransaction();
                            ft.replace(R.id.multiplayerContainer, GamePlayFragment.newInstance(map, questionNo, answerHash));
                            ft.commit();
                            btPrev.setVisibility(View.VISIBLE);

                        } else {
                            questionNo -= 1;
                            buildDialog(GameActivity.this, "Finish Aptitude", "Finish the Aptitude?");
                        }
                        tvQuestionNo.setText("Question " + questionNo);
                    }
                }, 500);

        try {
            // Kept in the field so that finishQuiz can reuse it. finishQuiz builds it itself if no
            // answer has been recorded yet.
            quizReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.SCORE);
            quizReference.child(new SessionData(getApplicationContext()).getUserId()).setValue(totalScore);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * Uses the Material alert theme on API 21 and later and the default builder otherwise. Yes
     * runs finishQuiz; No only dismisses, leaving the player on the current question.
     */
    public void buildDialog(Context c, String title, String message) {

        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(c, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(c);
        }
        builder.setTitle(title).setMessage(message).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishQuiz();
            }
        })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Hides navigation, records the pin in the user's played list and the final score, then shows
     * the high-score fragment for this pin.
     */
    private void finishQuiz() {
        tbQue.setVisibility(View.GONE);

        // Append this quiz pin to the user's comma-separated list of played pins
        final DatabaseReference joinReference = database.getReference().child(Utilities.USERS).child(new SessionData(GameActivity.this).getUserId()).child(Utilities.PLAYED_PIN);
        joinReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // With no stored pins, getValue() is null and toString() throws, so the catch
                    // writes the pin alone. Otherwise "a,b" becomes "a,b,<pin>".
                    String playedPins = dataSnapshot.getValue().toString();
                    joinReference.setValue(playedPins + "," + pin);
                } catch (Exception e) {
                    joinReference.setValue(pin);
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // Null when the quiz is finished without onQuestionFinish ever having run.
        if (quizReference == null) {
            quizReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.SCORE);
        }
        // The total is written even when it is 0, so every finishing player gets a score entry.
        quizReference.child(new SessionData(getApplicationContext()).getUserId()).setValue(totalScore);

        fragmentManager = getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.multiplayerContainer, HighScoreFragment.newInstance(pin, ""));
        ft.commit();
    }

    @Override
    public void onExitButtonInteraction() {
        finish();
    }

    @Override
    public void onStartQuiz() {
        // A quiz without playable questions has nothing to show, so the game closes.
        if (questionList.isEmpty()) {
            Toast.makeText(this, "This quiz has no questions", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // questionNo is still 1 on the first start, so this shows index 0.
        HashMap map = questionList.get(questionNo - 1);
        fragmentManager = getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.multiplayerContainer, GamePlayFragment.newInstance(map, questionNo, answerHash));
        ft.commit();

        if (questionList.size() == 1) {
            // With a single question the first Next press already goes past the end, so the label
            // says finish at once.
            btNext.setText("finish");
        }
        tbQue.setVisibility(View.VISIBLE);
    }
}
