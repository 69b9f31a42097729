/*
 * Lists the categories fetched from the backend in a RecyclerView whose adapter reports the
 * current picks back through onCategoryViewHolderClick, which overwrites selected. Save sends the
 * SessionData user id with those picks, then opens MainActivity and finishes, whatever the save
 * returned.
 */
package in.zenrovo.quizit.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import in.zenrovo.quizit.Model.AdapterCategories;
import in.zenrovo.quizit.Model.CategoryModel;
import in.zenrovo.quizit.Model.UserModel;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;

import java.util.ArrayList;

/**
 * Shown after a login whose user has no categories: up to three picks from the server's list are
 * saved for the user, then home.
 */
public class CategoryActivity extends AppCompatActivity implements AdapterCategories.OnViewHolderClickListener {

    RecyclerView rvCategories;
    /**
     * Starts empty and is replaced, not merged, on each adapter callback, so Save without any pick
     * sends an empty list.
     */
    ArrayList<CategoryModel> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // The backend replies quickly, so the calls run here on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        rvCategories = findViewById(R.id.rvCategories);
        rvCategories.setLayoutManager(new LinearLayoutManager(this));
        // The category list is fetched synchronously here, which the thread policy above allows;
        // this activity is passed in as the click listener.
        rvCategories.setAdapter(new AdapterCategories(CategoryModel.getCategoryList(), this, true));

        Button btSave = findViewById(R.id.btSave);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserModel.addUserCategory(new SessionData(CategoryActivity.this).getUserId(), selected);
                startActivity(new Intent(CategoryActivity.this, MainActivity.class));
                // Finishing keeps the category screen off the back stack, so Back from home does
                // not return here.
                finish();
            }
        });
    }

    @Override
    public void onCategoryViewHolderClick(ArrayList<CategoryModel> selectedCategories) {
        selected = selectedCategories;
    }
}
