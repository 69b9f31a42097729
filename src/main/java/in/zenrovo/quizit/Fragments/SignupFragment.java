/*
 * Checks the four fields in order, then calls UserModel.addUser synchronously on the main thread
 * with the username, password, name, phone and the username again. Whatever text comes back is
 * toasted. A reply containing UserModel.SUCCESS tells the host to swap in the login form, and any
 * other reply leaves the filled form in place. The login button makes the same swap without
 * sending anything.
 */
package in.zenrovo.quizit.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import in.zenrovo.quizit.Model.UserModel;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

/**
 * Sign-up form. The username is also sent as the user id; the server's reply is shown, and an
 * accepted sign-up goes back to the login form.
 */
public class SignupFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    EditText etName, etUsername, etPhone, etPassword;
    Button btSignUp, btLogin;
    private OnFragmentInteractionListener mListener;

    public static SignupFragment newInstance(String param1, String param2) {
        SignupFragment fragment = new SignupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public SignupFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, container, false);
        etName = view.findViewById(R.id.etName);
        etUsername = view.findViewById(R.id.etUsername);
        etPhone = view.findViewById(R.id.etPhone);
        etPassword = view.findViewById(R.id.etPassword);
        btSignUp = view.findViewById(R.id.btSignUp);
        btLogin = view.findViewById(R.id.btLogin);

        btSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first empty or blank field gets an error and the chain stops there;
                // with name, username and password filled but phone empty, just the phone is
                // flagged and no request is sent.
                if (!Utilities.checkNotNull(etName.getText().toString())) {
                    etName.setError("Name Required");
                } else if (!Utilities.checkNotNull(etUsername.getText().toString())) {
                    etUsername.setError("Username Required");
                } else if (!Utilities.checkNotNull(etPhone.getText().toString())) {
                    etPhone.setError("Phone Required");
                } else if (!Utilities.checkNotNull(etPassword.getText().toString())) {
                    etPassword.setError("Password Required");
                } else {
                    signUp();
                }
            }
        });
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on the host implementing OnFragmentInteractionListener; mListener is set
                // only in onAttach and cleared in onDetach.
                mListener.onLoginListener();
            }
        });
        return view;
    }

    private void signUp() {
        // Permits network access on the main thread for the blocking addUser call that follows.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        String username = etUsername.getText().toString();
        // The arguments are read from the fields at submit time, after the checks above have
        // passed.
        String reply = UserModel.addUser(username, etPassword.getText().toString(),
                etName.getText().toString(), etPhone.getText().toString(), username);
        // The toast appears for success and refusal alike; a null reply shows a fixed message
        // instead.
        Toast.makeText(getContext(), reply != null ? reply : "Server not reachable", Toast.LENGTH_SHORT).show();
        // The server's acceptance says "success"; a refusal does not
        if (reply != null && reply.contains(UserModel.SUCCESS)) {
            // The host performs the swap; a refusal such as a taken username keeps the user on
            // this form with their entries.
            mListener.onLoginListener();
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
     * Implemented by the host to switch back to the login form.
     */
    public interface OnFragmentInteractionListener {
        void onLoginListener();
    }
}
