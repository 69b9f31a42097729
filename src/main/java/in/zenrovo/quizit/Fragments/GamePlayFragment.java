/*
 * Runs one timed multiple-choice question inside a host activity. newInstance packs three things
 * into the arguments: the question's fields as a string map, the question number and a map of
 * earlier answers keyed by question number. onCreate unpacks them, shuffles the answer in among
 * three wrong options and parses the time limit. onCreateView binds the views, fills them through
 * initializePlay and fetches an optional image from Firebase Storage while a pulse animation
 * plays. A tap goes through check and a timeout through the timer's onFinish; both mark the
 * buttons and report the points and chosen text to the host through OnFragmentInteractionListener,
 * while a stored earlier answer is shown again without being reported.
 */
package in.zenrovo.quizit.Fragments;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class GamePlayFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";

    TextView sl, qstn;
    Button op1, op2, op3, op4;
    String pin;
    /**
     * Filled in onCreate with the three wrong options and the answer, then shuffled, so the
     * answer's button position can differ between plays; initializePlay reads exactly four
     * entries.
     */
    private ArrayList<String> options = new ArrayList<>();
    RelativeLayout playLayout;
    /**
     * The question number, shown in the sl view and used, as a string, as the key into answerHash.
     */
    int num = 0;
    int point = 0;
    /**
     * Points reported for this question: it starts at 20, is set to 0 by a wrong answer in check,
     * and is put back to 20 on each timer tick.
     */
    int pointinc = 20;
    boolean loadFailed = false;
    FirebaseStorage storage;
    StorageReference storageReference;
    HashMap<String, String> questionHash = new HashMap<>();
    /**
     * Earlier answers keyed by question number as text, with the chosen option text as value; it
     * stays null when none were passed.
     */
    HashMap<String, String> answerHash = null;

    private String question;
    private String answer;
    private OnFragmentInteractionListener mListener;
    MyCountDownTimer myCountDownTimer;
    ProgressBar progressBar;
    ImageView ivImg;
    /**
     * Time limit in seconds, parsed in onCreate; the countdown runs for time * 1000 ms.
     */
    Integer time;
    String quePin;


    /**
     * The maps travel as Serializable fragment arguments, so they are kept when the fragment is
     * recreated; onCreate reads them back with unchecked casts.
     */
    public static GamePlayFragment newInstance(HashMap<String, String> questionHash, Integer num, HashMap<String, String> ansHash) {
        GamePlayFragment fragment = new GamePlayFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, questionHash);
        args.putInt(ARG_PARAM2, num);
        args.putSerializable(ARG_PARAM3, ansHash);
        fragment.setArguments(args);
        return fragment;
    }


    public GamePlayFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            questionHash = (HashMap<String, String>) getArguments().getSerializable(ARG_PARAM1);
            answerHash = (HashMap<String, String>) getArguments().getSerializable(ARG_PARAM3);
            // The question map must hold the question, answer, three options, time, PIN and
            // "quePin" keys; if the TIME entry is missing, the parse below throws.
            question = questionHash.get(Utilities.QUESTION);
            answer = questionHash.get(Utilities.ANSWER);
            options.add(questionHash.get(Utilities.OPTION1));
            options.add(questionHash.get(Utilities.OPTION2));
            options.add(questionHash.get(Utilities.OPTION3));
            options.add(questionHash.get(Utilities.ANSWER));
            // Strips a trailing " sec", or a line break followed by "sec", so "30 sec" and
            // "30\nsec" both give 30; any other text after the number makes parseInt throw.
            time = Integer.parseInt(questionHash.get(Utilities.TIME).replace(" sec", "").replace("\nsec", ""));
            pin = questionHash.get(Utilities.PIN);
            quePin = questionHash.get("quePin");
            Collections.shuffle(options);
            num = getArguments().getInt(ARG_PARAM2);


        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_game_play, container, false);
        storage = FirebaseStorage.getInstance();
        // The image for a question lives at images/<pin>/<quePin>; both parts come from the
        // question map, so onCreate must have read its arguments before this line.
        storageReference = storage.getReference().child("images").child(pin).child(quePin);
        progressBar = view.findViewById(R.id.progressBar);
        sl = view.findViewById(R.id.slno);
        qstn = view.findViewById(R.id.qstn);
        playLayout = view.findViewById(R.id.playLayout);
        op1 = view.findViewById(R.id.op1);
        op2 = view.findViewById(R.id.op2);
        op3 = view.findViewById(R.id.op3);
        op4 = view.findViewById(R.id.op4);
        ivImg = view.findViewById(R.id.ivImg);

        // Everything starts hidden, and initializePlay below makes it visible again after filling
        // in the texts.
        sl.setVisibility(View.GONE);
        qstn.setVisibility(View.GONE);
        op1.setVisibility(View.GONE);
        op2.setVisibility(View.GONE);
        op3.setVisibility(View.GONE);
        op4.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        playLayout.setVisibility(View.VISIBLE);

        // All four buttons call check with report true, because these are live answers that the
        // host must receive.
        op1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(v, true);
            }
        });
        op2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(v, true);
            }
        });
        op3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(v, true);
            }
        });
        op4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check(v, true);
            }
        });
        initializePlay();
        animate();
        try {
            Log.e("url", storageReference.toString());
            Log.i("url", storageReference.getDownloadUrl().toString());
            // Only success is handled, so a question with no stored image keeps the pulsing
            // placeholder and play goes on without it.
            storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri uri) {
                    try {
                        Log.e("url", uri.toString());
                        // Glide fetches the image off the main thread
                        Glide.with(GamePlayFragment.this).load(uri.toString()).into(ivImg);
                        try {
                            // Stop the placeholder pulse once the image is on its way
                            ivImg.setAnimation(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
        }
        return view;
    }

    private void animate() {

        // Fades the image between full and 60% opacity over 2 seconds, reversing each time and
        // repeating until setAnimation(null) clears it in the download callback.
        Animation animation = new AlphaAnimation(1.0f, 0.6f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        ivImg.setAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this interface, because check calls mListener without a null
        // test.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Fills in the question number, question text and the four shuffled options, then chooses
     * between replay and live play. For example, if answerHash maps "3" to "Paris" for num 3, the
     * button showing "Paris" goes to check with report false, which colors it and the correct
     * option without calling the host. If the stored text matches no option, as with the "" sent
     * on timeout, only the correct option is highlighted, and in both replay cases every button is
     * disabled.
     */
    public void initializePlay() {
        sl.setText(String.valueOf(num));
        qstn.setText(question);
        sl.setVisibility(View.VISIBLE);
        op1.setText(options.get(0));
        op2.setText(options.get(1));
        op3.setText(options.get(2));
        op4.setText(options.get(3));

        playLayout.setVisibility(View.VISIBLE);
        qstn.setVisibility(View.VISIBLE);
        op1.setVisibility(View.VISIBLE);
        op2.setVisibility(View.VISIBLE);
        op3.setVisibility(View.VISIBLE);
        op4.setVisibility(View.VISIBLE);

        try {
            if (answerHash!=null){
            if (answerHash.get(String.valueOf(num)).equals(op1.getText().toString())){
                check(op1, false);

            }
            else if (answerHash.get(String.valueOf(num)).equals(op2.getText().toString())){
                check(op2, false);

            }
            else if (answerHash.get(String.valueOf(num)).equals(op3.getText().toString())){
                check(op3, false);

            }
            else if (answerHash.get(String.valueOf(num)).equals(op4.getText().toString())){
                check(op4, false);

            }
            else{
                if (op1.getText().equals(answer)) {
                    op1.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op1.setTextColor(Color.WHITE);
                } else if (op2.getText().equals(answer)) {
                    op2.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op2.setTextColor(Color.WHITE);
                } else if (op3.getText().equals(answer)) {
                    op3.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op3.setTextColor(Color.WHITE);
                } else {
                    op4.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op4.setTextColor(Color.WHITE);
                }
            }
            op1.setClickable(false);
            op2.setClickable(false);
            op3.setClickable(false);
            op4.setClickable(false);
        }}catch (Exception e){
            e.printStackTrace();
            // The countdown is started only here: when answerHash has no entry for num, get
            // returns null and the equals call above throws, which lands in this block. With time
            // 30 the timer runs 30000 ms and ticks every 100 ms.
            myCountDownTimer = new MyCountDownTimer(time * 1000, 100);
            myCountDownTimer.start();
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Grades the pressed button v. The cancel sits in a try because myCountDownTimer is null when
     * no countdown was started, as in replay. The buttons are disabled before grading, so a later
     * tap cannot report a second time. A wrong choice is colored as wrong, the correct option is
     * found and colored as correct, and pointinc drops to 0; a right choice keeps the 20 that the
     * timer last set. Matching is by text, so any option whose text equals the answer counts as
     * correct.
     */
    public void check(View v, final boolean report) {


        try{
            myCountDownTimer.cancel();}
        catch (Exception e){
            Log.e("timer","not started");
        }
        progressBar.setVisibility(View.INVISIBLE);
        Button ch = (Button) v;
        String selected = ch.getText().toString();
        op1.setClickable(false);
        op2.setClickable(false);
        op3.setClickable(false);
        op4.setClickable(false);
        Log.e(selected, answer);
        Log.e(selected, selected.equals(answer) + "");
        if (selected.equals(answer)) {
            ch.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
            ch.setTextColor(Color.WHITE);
        } else {
            ch.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_wrong));
            ch.setTextColor(Color.WHITE);
            if (op1.getText().equals(answer)) {
                op1.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                op1.setTextColor(Color.WHITE);
            } else if (op2.getText().equals(answer)) {
                op2.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                op2.setTextColor(Color.WHITE);
            } else if (op3.getText().equals(answer)) {
                op3.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                op3.setTextColor(Color.WHITE);
            } else {
                op4.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                op4.setTextColor(Color.WHITE);
            }
            pointinc = 0;
        }
        // report is false when replaying an earlier answer, which must not be reported again.
        if (report)
            mListener.onQuestionFinish(pointinc, selected);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The countdown belongs to this view, so it stops with it.
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }



    /**
     * Implemented by the host activity to receive the result of a question.
     */
    public interface OnFragmentInteractionListener {
        /**
         * pointsIncrement is 20 for a correct answer and 0 for a wrong one or a timeout; selected
         * is the chosen option's text, or "" on timeout.
         */
        void onQuestionFinish(int pointsIncrement, String selected);
    }

    /**
     * A non-static inner class, so its callbacks read the fragment's time, progressBar and buttons
     * directly; CountDownTimer delivers them on the thread that created it, here the main thread.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Converts the remaining time to a percentage: with time 30, 15000 ms left gives 15000
            // / 300 = 50, falling from 100 to 0 across the countdown.
            int percent = (int) (millisUntilFinished / (time * 10));
            pointinc = 20;
            progressBar.setProgress(percent);
        }

        @Override
        public void onFinish() {
            try {
                myCountDownTimer.cancel();
                progressBar.setVisibility(View.INVISIBLE);
                op1.setClickable(false);
                op2.setClickable(false);
                op3.setClickable(false);
                op4.setClickable(false);
                if (op1.getText().equals(answer)) {
                    op1.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op1.setTextColor(Color.WHITE);
                } else if (op2.getText().equals(answer)) {
                    op2.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op2.setTextColor(Color.WHITE);
                } else if (op3.getText().equals(answer)) {
                    op3.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op3.setTextColor(Color.WHITE);
                } else {
                    op4.setBackgroundDrawable(getResources().getDrawable(R.drawable.answer_correct));
                    op4.setTextColor(Color.WHITE);
                }
                // The Handler posts to the thread that created it, so the timeout report reaches
                // the host on the main thread 100 ms after the correct option is shown.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // null once the fragment has been detached
                        if (mListener != null) {
                            mListener.onQuestionFinish(0, "");
                        }
                    }
                }, 100);

            } catch (Exception e) {

            }
        }
    }
}
