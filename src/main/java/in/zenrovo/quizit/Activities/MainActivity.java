/*
 * Routes the launch: without a stored login the user goes to LoginActivity, otherwise two buttons
 * open AdminActivity or UserActivity on top of this screen.
 */
package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;

/**
 * The launcher. Without a stored login it opens LoginActivity; with one it offers creating and
 * managing quizzes or joining and playing them.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so a logged-out launch never inflates the home layout;
        // finish and return drop this screen from the back stack.
        if (!new SessionData(this).isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Button btAdmin = findViewById(R.id.btAdmin);
        Button btUser = findViewById(R.id.btUser);
        btAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Home is not finished here, so Back from either screen returns to it.
                startActivity(new Intent(MainActivity.this, AdminActivity.class));
            }
        });
        btUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, UserActivity.class));
            }
        });
    }
}
