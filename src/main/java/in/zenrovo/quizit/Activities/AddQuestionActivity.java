/*
 * Lets a quiz author enter questions for the quiz whose pin arrives in the launching intent. Each
 * question is written to Firebase Realtime Database, and its optional picture goes to Firebase
 * Storage. Start and Next both validate the form, give the question a fresh key, write its fields,
 * then upload any cropped image under that same key; Start then closes the screen and Next clears
 * the form for another question. The image comes from a pick, optional permission, then crop chain
 * that ends with onActivityResult setting filePath, which addImage reads. The time dialog writes
 * its choice into the time label, which the save step reads back.
 */
package in.zenrovo.quizit.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import in.zenrovo.quizit.PinGenarator;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class AddQuestionActivity extends AppCompatActivity {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    LinearLayout questionLayout;
    ArrayList<HashMap> questionList = new ArrayList<>();
    ListView userList;
    Button btStart, btNext;
    EditText etQuestion;
    EditText etAnswer;
    EditText etOption1;
    EditText etOption2;
    EditText etOption3;
    ImageView etAddImage;
    TextView etTime;
    FloatingActionButton etTimeFab;
    private String gameID;
    private OnFragmentInteractionListener mListener;
    DatabaseReference questionReference;
    FirebaseDatabase database;
    AlertDialog dialog;
    FloatingActionButton etTime5, etTime10, etTime15, etTime20, etTime25;
    int flag = 0;
    /**
     * Key of the question being saved. It is replaced with a new 11-character id at the start of
     * every Start or Next click, so each save creates a new child rather than updating an earlier
     * one, and addImage uploads under whatever key that click just made.
     */
    String quePin = "null";
    // Create a storage reference from our app
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * Picked image held only while a storage permission request is pending, so
     * onRequestPermissionsResult can resume cropping with it.
     */
    private Uri mCropImageUri;
    /**
     * Cropped image to upload with the next saved question; null means the question is saved
     * without a picture.
     */
    private Uri filePath;
    /**
     * Latest upload dialog, kept so onDestroy can dismiss it when Start finishes the activity
     * while the upload is still running.
     */
    ProgressDialog uploadDialog;
    /**
     * Quiz pin from the launching intent; it names both the database node and the storage folder
     * for this quiz.
     */
    private String pin;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_question);

        database = FirebaseDatabase.getInstance();
        pin = getIntent().getStringExtra(Utilities.PIN);
        // Questions go under QUIZ/<pin>/QUESTIONS and pictures under images/<pin>, so everything
        // for one quiz shares the pin, and the intent must carry Utilities.PIN for these paths to
        // be built.
        questionReference = database.getReference(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference("images").child(pin);

        btStart = findViewById(R.id.btStart);
        btNext = findViewById(R.id.btNext);
        etQuestion = findViewById(R.id.etQuestion);
        userList = findViewById(R.id.userList);
        etOption2 = findViewById(R.id.etOption2);
        etOption1 = findViewById(R.id.etOption1);
        etOption3 = findViewById(R.id.etOption3);
        etAddImage = findViewById(R.id.etAddImage);
        etTimeFab = findViewById(R.id.etTimeFab);
        etTime = findViewById(R.id.tvTime);
        etAnswer = findViewById(R.id.etAnswer);

        questionLayout = findViewById(R.id.questionLayout);

        btStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quePin = PinGenarator.quePinGen();
                // Fields are checked in form order and only the first failing one gets an error,
                // so the author fixes them one at a time; nothing is written until all five pass.
                if (!Utilities.checkNotNull(etQuestion.getText().toString())) {
                    etQuestion.setError("Question Required");
                } else {
                    if (!Utilities.checkNotNull(etAnswer.getText().toString())) {
                        etAnswer.setError("Answer Required");
                    } else {
                        if (!Utilities.checkNotNull(etOption1.getText().toString())) {
                            etOption1.setError("Option Required");
                        } else {
                            if (!Utilities.checkNotNull(etOption2.getText().toString())) {
                                etOption2.setError("Option Required");
                            } else {
                                if (!Utilities.checkNotNull(etOption3.getText().toString())) {
                                    etOption3.setError("Option Required");
                                } else {
                                    // Each field is a separate setValue on the same child key
                                    // rather than one map write, so the six values land as
                                    // independent writes.
                                    questionReference.child(quePin).child(Utilities.QUESTION).setValue(etQuestion.getText().toString());
                                    // Stores the label text as shown, for example 15\nsec after
                                    // the 15 button is pressed, not a bare number.
                                    questionReference.child(quePin).child(Utilities.TIME).setValue(etTime.getText().toString());
                                    questionReference.child(quePin).child(Utilities.ANSWER).setValue(etAnswer.getText().toString());
                                    questionReference.child(quePin).child(Utilities.OPTION1).setValue(etOption1.getText().toString());
                                    questionReference.child(quePin).child(Utilities.OPTION2).setValue(etOption2.getText().toString());
                                    questionReference.child(quePin).child(Utilities.OPTION3).setValue(etOption3.getText().toString());

                                    // Runs after the writes and before finish, so the upload is
                                    // started while quePin still names this question.
                                    addImage();
                                    finish();
                                }
                            }
                        }
                    }
                }
            }
        });

        btNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same validation and write sequence as Start; the only difference is that the
                // screen stays open for the next question.
                quePin = PinGenarator.quePinGen();
                if (!Utilities.checkNotNull(etQuestion.getText().toString())) {
                    etQuestion.setError("Question Required");
                } else {
                    if (!Utilities.checkNotNull(etAnswer.getText().toString())) {
                        etAnswer.setError("Answer Required");
                    } else {
                        if (!Utilities.checkNotNull(etOption1.getText().toString())) {
                            etOption1.setError("Option Required");
                        } else {
                            if (!Utilities.checkNotNull(etOption2.getText().toString())) {
                                etOption2.setError("Option Required");
                            } else {
                                if (!Utilities.checkNotNull(etOption3.getText().toString())) {
                                    etOption3.setError("Option Required");
                                } else {
                                    questionReference.child(quePin).child(Utilities.QUESTION).setValue(etQuestion.getText().toString());
                                    questionReference.child(quePin).child(Utilities.TIME).setValue(etTime.getText().toString());
                                    questionReference.child(quePin).child(Utilities.ANSWER).setValue(etAnswer.getText().toString());
                                    questionReference.child(quePin).child(Utilities.OPTION1).setValue(etOption1.getText().toString());
                                    questionReference.child(quePin).child(Utilities.OPTION2).setValue(etOption2.getText().toString());
                                    questionReference.child(quePin).child(Utilities.OPTION3).setValue(etOption3.getText().toString());

                                    addImage();
                                    // Clears the text fields only, so the chosen time label
                                    // carries over to the next question.
                                    clearFields();
                                }
                            }
                        }
                    }
                }
            }
        });

        etAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the library's image chooser; its result returns to onActivityResult with
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(AddQuestionActivity.this);
            }
        });

        etTimeFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buildTimeDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // an upload still running goes on without its dialog
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    /**
     * Uploads filePath to images/<pin>/<quePin>, tying the picture to the question just written,
     * and does nothing when no image was cropped. A progress dialog and toasts report progress and
     * outcome. Each callback catches and prints any exception, so a UI error inside it does not
     * propagate.
     */
    private void addImage() {
        if (filePath != null) {

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            // Stored in the field so onDestroy can dismiss it; a second upload replaces the
            // reference.
            uploadDialog = progressDialog;

            storageReference.child(quePin).putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            try {
                                progressDialog.dismiss();
                                Toast.makeText(AddQuestionActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            try {
                                progressDialog.dismiss();
                                Toast.makeText(AddQuestionActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            try {
                                // Percent of bytes sent: 512 of 2048 bytes gives 25.0, shown as
                                // Uploaded 25%. With a total of 0 the double division gives NaN,
                                // which the int cast turns into 0 rather than throwing.
                                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                                progressDialog.setMessage("Uploaded " + (int) progress + "%");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Builds a fresh preset-time dialog on every call, inflating a new view and rebinding the five
     * buttons; each button writes its label into etTime and closes the dialog. The dialog field is
     * assigned after the listeners are attached, but they can only fire once the dialog is shown,
     * so it is set by then. Any exception while building is printed instead of thrown.
     */
    private void buildTimeDialog() {
        try {
            AlertDialog.Builder alert;
            View view;
            alert = new AlertDialog.Builder(this, R.style.DialogTheme);
            view = View.inflate(this, R.layout.time_dialog, null);
            alert.setView(view);

            etTime5 = view.findViewById(R.id.etTime5);
            etTime10 = view.findViewById(R.id.etTime10);
            etTime15 = view.findViewById(R.id.etTime15);
            etTime20 = view.findViewById(R.id.etTime20);
            etTime25 = view.findViewById(R.id.etTime25);

            etTime5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

            dialog = alert.create();
            // Transparent window background, so the window adds nothing behind the inflated
            // layout.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the five text fields after Next; etTime keeps the last chosen duration.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                mCropImageUri = imageUri;
                // Request code 0 is not checked later; onRequestPermissionsResult resumes from
                // mCropImageUri instead.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                startCropImageActivity(imageUri);
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                filePath = result.getUri();
                Log.e("ath", filePath.toString());
                etAddImage.setImageURI(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(this, "Cropping failed", Toast.LENGTH_LONG).show();

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Start crop image activity for the given image.
     */
    private void startCropImageActivity(Uri imageUri) {
        // Opens the cropper with guidelines, multi-touch and a fixed 4:3 frame; its result returns
        // to onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(4, 3)
                .start(this);
    }

    public interface OnFragmentInteractionListener {
        void onQuestionReady(String id, String owner, ArrayList<HashMap> questions);
    }
}
