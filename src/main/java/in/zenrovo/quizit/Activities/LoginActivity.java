/*
 * Hosts the login and sign-up screens in one container, swapping LoginFragment and SignupFragment
 * whenever either fragment calls back into this activity. The login form is shown first, and
 * isSignUp records which of the two was last put in place.
 */
package in.zenrovo.quizit.Activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import in.zenrovo.quizit.Fragments.LoginFragment;
import in.zenrovo.quizit.Fragments.SignupFragment;
import in.zenrovo.quizit.R;

public class LoginActivity extends AppCompatActivity implements LoginFragment.OnFragmentInteractionListener,SignupFragment.OnFragmentInteractionListener {

    FragmentManager fragmentManager;
    boolean isSignUp = false;
     /**
      * Reassigned before each swap, because a committed transaction cannot be committed again.
      */
     FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // getSupportActionBar() returns null when the theme has no action bar, so this call needs
        // a theme that provides one.
        getSupportActionBar().hide();
        fragmentManager = getSupportFragmentManager();
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.loginContainer, LoginFragment.newInstance("",""));
        ft.commit();
    }


    @Override
    public void onSignUpListener() {
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.loginContainer, SignupFragment.newInstance("",""));
        ft.commit();
        // Set after the commit is queued; the flag tracks the fragment requested, not one already
        // on screen.
        isSignUp = true;
    }

    @Override
    public void onLoginListener() {
        ft = fragmentManager.beginTransaction();
        ft.replace(R.id.loginContainer, LoginFragment.newInstance("",""));
        ft.commit();
        isSignUp = false;
    }
}
