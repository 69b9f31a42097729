/*
 * Shows a live leaderboard for the quiz whose pin comes in the fragment arguments. Two database
 * listeners run side by side: one counts the quiz's questions into count, and the other turns each
 * score snapshot into rows (username, score, max = count * 20), sorts them highest first and
 * installs a fresh HighScoreList adapter. Both listeners are attached in onCreateView and removed
 * in onDestroyView. The exit button is forwarded to the host through
 * OnFragmentInteractionListener.
 */
package in.zenrovo.quizit.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import in.zenrovo.quizit.HighScoreList;
import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The live leaderboard of one quiz, highest score first; shown at the end of a game and by
 * HighScoreActivity. Exit is handed to the host.
 */
public class HighScoreFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    FirebaseDatabase database;
    DatabaseReference quizReference, questionReference;
    ValueEventListener questionListener, scoreListener;
    ListView userList;
    View view;

    private String pin;
    Integer count = 0;
    private OnFragmentInteractionListener mListener;

    /**
     * The pin goes under ARG_PARAM1, which onCreateView reads back.
     */
    public static HighScoreFragment newInstance(String pin, String param2) {
        HighScoreFragment fragment = new HighScoreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, pin);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public HighScoreFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_high_score, container, false);

        database = FirebaseDatabase.getInstance();
        // getArguments() is only set when the fragment was built through newInstance.
        pin = getArguments().getString(ARG_PARAM1);

        // Scores and questions are both read from under the same quiz pin.
        quizReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.SCORE);
        questionReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);

        userList = view.findViewById(R.id.userList);

        Button exitBtn = view.findViewById(R.id.btExit);
        // mListener is non-null only while attached to a host that implements
        // OnFragmentInteractionListener.
        exitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onExitButtonInteraction();
            }
        });

        // This listener stays attached until onDestroyView and only refreshes count. It never
        // touches the displayed list.
        questionListener = questionReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList<Question> list = new ArrayList<Question>();
                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                    Log.i("q", objSnapshot.toString());
                    Question model = objSnapshot.getValue(Question.class);
                    list.add(model);
                }
                // count is the number of question children; for example, 5 questions give count 5.
                count = list.size();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Each change under score rebuilds the whole list. Each child key is taken as a username
        // and its value as that user's score.
        scoreListener = quizReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                ArrayList list = new ArrayList();
                for (DataSnapshot objSnapshot : dataSnapshot.getChildren()) {
                    HashMap<String,String> row = new HashMap<String,String>();
                    String user_name = objSnapshot.getKey();
                    // The stored value is turned into text through toString(), so a stored number
                    // 40 becomes "40".
                    String user_score = objSnapshot.getValue().toString();
                    row.put(Utilities.USERNAME,user_name);
                    row.put(Utilities.SCORE,user_score);
                    // count holds whatever the question listener last set, and it is 0 before that
                    // listener's first callback. For example, 5 questions give "100".
                    row.put("max", count*20+"");
                    list.add(row);

                }
                Collections.sort(list,new Comparator<HashMap>() {

                    @Override
                    public int compare(HashMap lhs, HashMap rhs) {
                        // Compares the scores as integers parsed from their text, so "9" sorts
                        // below "10". A score that does not parse as an integer throws
                        // NumberFormatException here.
                        return new Integer(lhs.get(Utilities.SCORE).toString()).compareTo(new Integer(rhs.get(Utilities.SCORE).toString()));
                    }
                });
                // The sort is ascending, so reversing it puts the highest score first. For
                // example, 40, 80, 60 sort to 40, 60, 80 and reverse to 80, 60, 40. Because the
                // sort is stable, tied scores end up in the reverse of their snapshot order.
                Collections.reverse(list);

                // A new adapter is built on every snapshot and replaces the previous one.
                HighScoreList adapter = new HighScoreList(view.getContext().getApplicationContext(), list);
                userList.setAdapter(adapter);
                userList.deferNotifyDataSetChanged();
                userList.setVisibility(View.VISIBLE);
                // The loader is hidden and the list shown once the first score snapshot has been
                // handled.
                view.findViewById(R.id.pbLoader).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This removes the listeners added in onCreateView. Otherwise their callbacks would keep
        // updating a view that has been torn down.
        questionReference.removeEventListener(questionListener);
        quizReference.removeEventListener(scoreListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment holds no reference to a detached host.
        mListener = null;
    }

    /**
     * Implemented by the host to close the leaderboard.
     */
    public interface OnFragmentInteractionListener {
        void onExitButtonInteraction();
    }
}
