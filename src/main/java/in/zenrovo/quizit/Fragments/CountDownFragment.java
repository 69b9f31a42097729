/*
 * Runs a three-second CountDownTimer with one-second ticks, writing the seconds left into tvCount
 * and calling the host's onStartQuiz when it ends. The host is captured in onAttach and cleared in
 * onDetach, and the timer is cancelled in onDestroyView.
 */
package in.zenrovo.quizit.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.zenrovo.quizit.R;

/**
 * Counts 3, 2, 1 before the first question, then tells the host to start the quiz.
 */
public class CountDownFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    TextView tvCount;
    CountDownTimer countDownTimer;
    private OnFragmentInteractionListener mListener;

    public static CountDownFragment newInstance(String param1, String param2) {
        CountDownFragment fragment = new CountDownFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public CountDownFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_count_down, container, false);
        tvCount = view.findViewById(R.id.tvCount);
        countDownTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label reads 3, 2, 1 rather than 2, 1, 0: a tick at 2990 ms
                // gives (2990 + 999) / 1000 = 3, and one at 998 ms gives 1.
                tvCount.setText(String.valueOf((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                // mListener is null when the host does not implement the interface or the fragment
                // has detached; in that case the countdown just ends.
                if (mListener != null) {
                    mListener.onStartQuiz();
                }
            }
        }.start();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without cancelling, the timer would keep ticking after the view is gone and could still
        // call onStartQuiz.
        countDownTimer.cancel();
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
        mListener = null;
    }

    /**
     * Implemented by the host to show the first question.
     */
    public interface OnFragmentInteractionListener {
        void onStartQuiz();
    }
}
