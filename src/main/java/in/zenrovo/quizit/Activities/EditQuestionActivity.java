/*
 * Loads one quiz question from Firebase Realtime Database into an edit form, lets the user change
 * its text, answer, three options, time and image, and writes the changes back under the same key.
 * onCreate takes the quiz pin and question key from the intent, points a database reference at
 * that question's node and a storage reference at images/pin, then fills the form from a single
 * read and loads the stored image with Glide. Tapping the image runs a pick-then-crop flow through
 * onActivityResult, which keeps the cropped file in filePath. The Update button validates the
 * fields, writes each one, then uploads the image only if one was cropped.
 */
package in.zenrovo.quizit.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class EditQuestionActivity extends AppCompatActivity {
    FirebaseDatabase database;
    AlertDialog dialog;
    EditText etQuestion, etAnswer, etOption1, etOption2, etOption3;
    ListView userList;
    FirebaseStorage storage;
    LinearLayout questionLayout;
    StorageReference storageReference;
    ImageView etAddImage;
    /**
     * Quiz key from the intent, used in both the database path and the storage path.
     */
    private String pin;
    private String gameID;
    /**
     * filePath is set only after a successful crop and is what addImage uploads; mCropImageUri
     * holds a picked image while read permission is being requested.
     */
    private Uri filePath, mCropImageUri;
    TextView etTime;
    /**
     * The five duration buttons are looked up again each time the time dialog is built.
     */
    FloatingActionButton etTimeFab, etTime5, etTime10, etTime15, etTime20, etTime25;
    Button btStart, btNext;
    ArrayList<HashMap> questionList = new ArrayList<>();
    int flag = 0;
    /**
     * Key of the question being edited; it is also the file name of the question's image in
     * storage, so text and image stay paired.
     */
    String quePin = "null";
    /**
     * Node holding the quiz's questions, each a child keyed by its question key.
     */
    DatabaseReference questionReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_question);
        database = FirebaseDatabase.getInstance();
        pin = getIntent().getStringExtra(Utilities.PIN);
        quePin = getIntent().getStringExtra("quePin");
        questionReference = database.getReference(Utilities.QUIZ)
                .child(pin).child(Utilities.QUESTIONS);
        storage = FirebaseStorage.getInstance();
        // A question's image lives at images/pin/quePin, sharing the question's key.
        storageReference = storage.getReference("images").child(pin);
        btStart = findViewById(R.id.btStart);
        btNext = findViewById(R.id.btNext);
        // The add-question layout is reused: Next is relabelled Update and Start is hidden, so
        // saving is the only action.
        btNext.setText("Update");
        btStart.setVisibility(View.GONE);
        etQuestion = findViewById(R.id.etQuestion);
        userList = findViewById(R.id.userList);
        etOption2 = findViewById(R.id.etOption2);
        etOption1 = findViewById(R.id.etOption1);
        etOption3 = findViewById(R.id.etOption3);
        etAddImage = findViewById(R.id.etAddImage);
        // Placeholder shown until a stored image loads, and kept if none loads.
        etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
        etTime = findViewById(R.id.tvTime);
        etTimeFab = findViewById(R.id.etTimeFab);
        etAnswer = findViewById(R.id.etAnswer);
        questionLayout = findViewById(R.id.questionLayout);
        // A single-value read fills the form once, so later remote changes do not overwrite what
        // the user is typing.
        questionReference.child(quePin).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The snapshot is mapped onto Question; the stored time string is put straight
                // into the time label.
                Question question = dataSnapshot.getValue(Question.class);
                etQuestion.setText(question.getQuestion());

                etAnswer.setText(question.getAnswer());
                etOption1.setText(question.getOption1());
                etOption2.setText(question.getOption2());
                etOption3.setText(question.getOption3());
                etTime.setText(question.getTime());
                try {
                    // The download URL is fetched asynchronously and only a success listener is
                    // attached, so when no image is stored the placeholder stays.
                    storageReference.child(quePin).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri uri) {
                            try {
                                // Glide.with ties the load to this activity's lifecycle.
                                Glide.with(EditQuestionActivity.this).load(uri.toString()).into(etAddImage);

                            } catch (Exception e) {
                                e.printStackTrace();
                                etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));

                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in order and the chain stops at the first one
                // Utilities.checkNotNull rejects, so one error shows per tap; with both question
                // and answer empty, only the question is flagged.
                if (!Utilities.checkNotNull(etQuestion.getText().toString())) {
                    etQuestion.setError("Question Required");
                } else if (!Utilities.checkNotNull(etAnswer.getText().toString())) {
                    etAnswer.setError("Answer Required");
                } else if (!Utilities.checkNotNull(etOption1.getText().toString())) {
                    etOption1.setError("Option Required");
                } else if (!Utilities.checkNotNull(etOption2.getText().toString())) {
                    etOption2.setError("Option Required");
                } else if (!Utilities.checkNotNull(etOption3.getText().toString())) {
                    etOption3.setError("Option Required");
                } else {
                    // Each child gets its own setValue, so these are six separate writes and any
                    // other children of the question node are left as they are.
                    questionReference
                            .child(quePin).child(Utilities.QUESTION)
                            .setValue(etQuestion.getText().toString());
                    // The label text is saved as the time, for example "15\nsec" after choosing 15
                    // in the time dialog.
                    questionReference
                            .child(quePin).child(Utilities.TIME)
                            .setValue(etTime.getText().toString());

                    questionReference
                            .child(quePin).child(Utilities.ANSWER)
                            .setValue(etAnswer.getText().toString());

                    questionReference
                            .child(quePin).child(Utilities.OPTION1)
                            .setValue(etOption1.getText().toString());

                    questionReference
                            .child(quePin).child(Utilities.OPTION2)
                            .setValue(etOption2.getText().toString());

                    questionReference
                            .child(quePin).child(Utilities.OPTION3)
                            .setValue(etOption3.getText().toString());
                    // Runs after the text writes are issued and does nothing unless a new image
                    // was cropped.
                    addImage();


                }
            }
        });
        etAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image chooser; its result returns to onActivityResult with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(EditQuestionActivity.this);

            }
        });
        etTimeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildTimeDialog();
            }
        });
    }
    //[end of oncreate]

    private void addImage() {
        // Null until a crop succeeds, so saving without picking an image keeps the old stored
        // image.
        if (filePath != null) {

            // Shown while the upload runs and dismissed on success or failure.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // Uploading to the question's key replaces any earlier image for it.
            storageReference.child(quePin)
                    .putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                            progressDialog.dismiss();
                            Toast.makeText(EditQuestionActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(EditQuestionActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percent done from byte counts; 150000 of 600000 bytes gives 25.0,
                            // shown as "Uploaded 25%" because the cast truncates.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + (int) progress + "%");
                        }
                    });
        }

    }

    /**
     * Resets question, answer and options only; the time label and image are left unchanged.
     */
    private void clearFields() {
        etAnswer.setText("");
        etOption1.setText("");
        etOption2.setText("");
        etOption3.setText("");
        etQuestion.setText("");
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int request, int result, Intent intent) {
        Log.e("xdvfd", "dfgdfgs");
        // First stage: the chooser result leads to the cropper, either directly or after a
        // permission request.
        if (request == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && result == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, intent);
            // When reading the URI needs storage permission, the URI is kept and the request (code
            // 0) is made; the flow resumes in onRequestPermissionsResult.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);

            } else {
                startCropImageActivity(imageUri);
            }
        }
        // Second stage: a successful crop stores and previews the URI, but uploading waits until
        // Update is tapped.
        if (request == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult mresult = CropImage.getActivityResult(intent);
            if (result == RESULT_OK) {
                filePath = mresult.getUri();
                Log.e("ath", filePath.toString());
                etAddImage.setImageURI(mresult.getUri());
            } else if (result == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any request code lands here; cropping resumes only if a picked URI is pending and the
        // first result is a grant, otherwise a toast is shown.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }


    private void startCropImageActivity(Uri imageUri) {
        // Crops at a fixed 4:3 ratio; the result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(4, 3)
                .start(this);

    }
    private void buildTimeDialog() {
        try {
            // A new dialog is built on every tap of the time button.
            AlertDialog.Builder builder = new AlertDialog.Builder(EditQuestionActivity.this, R.style.DialogTheme);
            View view = View.inflate(EditQuestionActivity.this, R.layout.time_dialog, null);
            builder.setView(view);
            etTime5 = view.findViewById(R.id.etTime5);
            etTime10 = view.findViewById(R.id.etTime10);
            etTime15 = view.findViewById(R.id.etTime15);
            etTime20 = view.findViewById(R.id.etTime20);
            etTime25 = view.findViewById(R.id.etTime25);
            // Listeners are attached before the dialog is created; they reach it through the
            // dialog field, which is assigned before it is shown and so before any click.
            etTime5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label holds the number, a newline and "sec", and this exact text is what
                    // Update saves.
                    etTime.setText("5\nsec");
                    dialog.dismiss();
                }
            });
            etTime10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etTime.setText("10\nsec");
                    dialog.dismiss();
                }
            });
            etTime15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etTime.setText("15\nsec");
                    dialog.dismiss();
                }
            });
            etTime20.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etTime.setText("20\nsec");
                    dialog.dismiss();
                }
            });
            etTime25.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etTime.setText("25\nsec");
                    dialog.dismiss();
                }
            });

            dialog = builder.create();
            // A transparent window background lets the inflated layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        } catch (Exception e) {
            // Any exception while building is printed and no dialog is shown.
            e.printStackTrace();
        }
    }

}
