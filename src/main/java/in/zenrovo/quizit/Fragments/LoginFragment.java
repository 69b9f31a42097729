/*
 * Validates the two fields, then calls UserModel.getUserLogin synchronously on the main thread.
 * When the reply's success field reads "true", the user id is saved in SessionData and a second
 * call, checkCategoryAdded, chooses between MainActivity and CategoryActivity, after which the
 * host activity is finished. Otherwise the reply's response text, or a fixed message, is toasted.
 * The sign-up button only asks the host to swap in the sign-up form.
 */
package in.zenrovo.quizit.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.zenrovo.quizit.Activities.CategoryActivity;
import in.zenrovo.quizit.Activities.MainActivity;
import in.zenrovo.quizit.Model.UserModel;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

/**
 * Login form. A login the server accepts is stored in SessionData and leads home, or first to the
 * category choice when the user has none; a refusal shows the server's reply.
 */
public class LoginFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    EditText etUsername, etPassword;
    Button btLogin, btSignUp;
    private OnFragmentInteractionListener mListener;

    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        etUsername = view.findViewById(R.id.etUsername);
        etPassword = view.findViewById(R.id.etPassword);
        btLogin = view.findViewById(R.id.btLogin);
        btSignUp = view.findViewById(R.id.btSignUp);

        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in order and only the first empty or whitespace-only one gets
                // an error; no request is made until both pass.
                if (!Utilities.checkNotNull(etUsername.getText().toString())) {
                    etUsername.setError("Username Required");
                } else if (!Utilities.checkNotNull(etPassword.getText().toString())) {
                    etPassword.setError("Password Required");
                } else {
                    login(etUsername.getText().toString(), etPassword.getText().toString());
                }
            }
        });
        btSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs the host activity to implement OnFragmentInteractionListener, since
                // onAttach leaves mListener unset otherwise.
                mListener.onSignUpListener();
            }
        });
        return view;
    }

    private void login(String username, String password) {
        // The backend replies quickly, so the call runs here on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        UserModel user = UserModel.getUserLogin(username, password);
        // Calling equals on the literal keeps a missing success field from throwing; anything but
        // the exact text "true" counts as refused.
        if ("true".equals(user.get(UserModel.SUCCESS))) {
            String userId = user.get(UserModel.USER_ID);
            // The login is stored before navigating, so MainActivity's isLoggedIn check passes
            // when it opens.
            new SessionData(getContext()).addLogin(true, userId);
            Class next = UserModel.checkCategoryAdded(userId) ? MainActivity.class : CategoryActivity.class;
            startActivity(new Intent(getContext(), next));
            // Finishing the login screen keeps Back from returning to the form after a successful
            // login.
            getActivity().finish();
        } else {
            String reply = user.get(UserModel.RESPONSE);
            // A null response field falls back to a fixed message, so a refusal always produces a
            // toast.
            Toast.makeText(getContext(), reply != null ? reply : "Server not reachable", Toast.LENGTH_SHORT).show();
        }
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
     * Implemented by the host to switch to the sign-up form.
     */
    public interface OnFragmentInteractionListener {
        void onSignUpListener();
    }
}
