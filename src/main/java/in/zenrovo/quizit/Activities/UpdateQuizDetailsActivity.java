/*
 * Lets the quiz owner edit a quiz found by the pin passed in the intent: its title, description
 * and visible-to text, its cover image and its list of questions. onCreate reads the quiz node and
 * its questions child once each from the Realtime Database, fills the fields, loads the stored
 * image with Glide and shows the questions through AdapterQuestions. Picking a picture runs the
 * cropper, asking for storage permission first when needed, and keeps the cropped Uri in filePath.
 * Update and Done then write the four fields and hand filePath to addImage for upload. The pin
 * must be in the intent before onCreate builds any reference from it.
 */
package in.zenrovo.quizit.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tuyenmonkey.mkloader.MKLoader;

import in.zenrovo.quizit.Model.AdapterQuestions;
import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.Model.Quiz;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;

/**
 * Receives row taps from AdapterQuestions through onQuestionViewHolderClick.
 */
public class UpdateQuizDetailsActivity extends AppCompatActivity implements AdapterQuestions.OnViewHolderClickListener {

    EditText etTitle, etDescription, etVisibleTo;
    FirebaseDatabase database;
    /**
     * quizReference is the root quiz node, so every read and write here goes through .child(pin)
     * first.
     */
    DatabaseReference quizReference,questionReference,userReference;
    FirebaseStorage storage;
    /**
     * Points at images/<pin>; the quiz image itself lives one level deeper at images/<pin>/<pin>,
     * both for download and for upload.
     */
    StorageReference storageReference;
    ImageView etAddImage;
    /**
     * Set only after a crop succeeds; while it is null, addImage uploads nothing. It is never
     * cleared, so each later Update or Done press uploads the same file again.
     */
    private Uri filePath;
    /**
     * Holds the latest upload's progress dialog so onDestroy can dismiss it.
     */
    ProgressDialog uploadDialog;
    RecyclerView lvQuestion;
    Button btAddQuiz,btCancel,btDone,btAddQuestion;
    TextView tvQCount;
    /**
     * Quiz key taken from the intent; every database and storage path in this class is built from
     * it.
     */
    String pin;

    /**
     * Picked image kept while the storage permission request is pending, so
     * onRequestPermissionsResult can crop it afterwards.
     */
    private Uri mCropImageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_details);
        etTitle = findViewById(R.id.etTitle);
        etDescription = findViewById(R.id.etDescription);
        etVisibleTo = findViewById(R.id.etVisibleTo);
        lvQuestion = findViewById(R.id.lvQuestions);
        btAddQuiz = findViewById(R.id.btAddQuiz);
        btCancel = findViewById(R.id.btCancel);
        btDone = findViewById(R.id.btDone);
        btAddQuestion = findViewById(R.id.btAddQuestions);
        tvQCount = findViewById(R.id.tvQCount);

        btAddQuiz.setText("Update Details");
        lvQuestion.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        lvQuestion.setLayoutManager(llm);
        // The question list scrolls with its parent instead of on its own.
        lvQuestion.setNestedScrollingEnabled(false);
        pin = getIntent().getStringExtra(Utilities.PIN);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference("images").child(pin);

        etAddImage = findViewById(R.id.etAddImage);
        // Placeholder shown until the stored image loads or a new crop replaces it.
        etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
        etAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image chooser; its result comes back in onActivityResult under
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(UpdateQuizDetailsActivity.this);
            }
        });
        database = FirebaseDatabase.getInstance();
        quizReference = database.getReference().child(Utilities.QUIZ);
        userReference = database.getReference(Utilities.USERS).child(new SessionData(getApplicationContext()).getUserId());
        btAddQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each field is a separate write under quiz/<pin>, so sibling children not named
                // here, such as questions, are left as they are; the owner id is rewritten with
                // the current session user.
                quizReference.child(pin).child(Utilities.TITLE).setValue(etTitle.getText().toString());
                quizReference.child(pin).child(Utilities.DESCRIPTION).setValue(etDescription.getText().toString());
                quizReference.child(pin).child(Utilities.VISIBLE_TO).setValue(etVisibleTo.getText().toString());
                quizReference.child(pin).child(Utilities.USER_ID).setValue(new SessionData(getApplicationContext()).getUserId());
                // The upload starts only if a crop is pending; the toast below shows at once and
                // does not wait for it.
                addImage();
                Toast.makeText(UpdateQuizDetailsActivity.this,"Details Updated",Toast.LENGTH_SHORT).show();
            }
        });

        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same saves as Update Details, then the screen closes right away; an upload
                // started by addImage keeps running after finish.
                quizReference.child(pin).child(Utilities.TITLE).setValue(etTitle.getText().toString());
                quizReference.child(pin).child(Utilities.DESCRIPTION).setValue(etDescription.getText().toString());
                quizReference.child(pin).child(Utilities.VISIBLE_TO).setValue(etVisibleTo.getText().toString());
                quizReference.child(pin).child(Utilities.USER_ID).setValue(new SessionData(getApplicationContext()).getUserId());
                addImage();
                Toast.makeText(UpdateQuizDetailsActivity.this,"Details Updated",Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        btAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new question is saved by the other screen; this screen's list is read once
                // in onCreate and does not show it until the activity is created again.
                Intent intent = new Intent(UpdateQuizDetailsActivity.this,AddQuestionActivity.class);
                intent.putExtra(Utilities.PIN,pin);
                startActivity(intent);
            }
        });

        try {
            // Reads the quiz node once to fill the title, description and visible-to fields.
            database.getReference().child(Utilities.QUIZ).child(pin).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    Log.i("snap",dataSnapshot.toString());
                    // Maps the snapshot onto Quiz; a missing node gives null, which leaves the
                    // fields empty and the placeholder image in place.
                    Quiz quiz = dataSnapshot.getValue(Quiz.class);
                    if (quiz == null) {
                        return;
                    }
                    etTitle.setText(quiz.getTitle());
                    etDescription.setText(quiz.getDescription());
                    // Visible-to is read straight from the snapshot child rather than through the
                    // Quiz object.
                    etVisibleTo.setText(dataSnapshot.child(Utilities.VISIBLE_TO).getValue(String.class));
                    try {
                        // Only a success listener is attached, so when no image is stored the
                        // placeholder simply stays.
                        storageReference.child(pin).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                            @Override
                            public void onSuccess(Uri uri) {
                                try {
                                    // Glide loads the download URL into the same view the user
                                    // taps to pick a new image.
                                    Glide.with(UpdateQuizDetailsActivity.this).load(uri.toString()).into(etAddImage);
                                }catch (Exception e) {
                                    e.printStackTrace();
                                    etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
                                }
                            }
                        });
                    }catch (Exception e) {
                        e.printStackTrace();
                        etAddImage.setImageDrawable(getResources().getDrawable(R.drawable.dummy));
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("questionReference","exception");
        }

        try {
            // Path quiz/<pin>/questions; each child key is a question id.
            questionReference = database.getReference().child(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);
            questionReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    final ArrayList<Question> questions = new ArrayList<Question>();
                    // Children arrive in key order, which becomes the order of the list.
                    for(DataSnapshot snapshot:dataSnapshot.getChildren()) {
                        Log.i("q",snapshot.toString());
                        Question que = snapshot.getValue(Question.class);
                        // The child key is copied in as quePin, which onQuestionViewHolderClick
                        // later passes to EditQuestionActivity.
                        que.setQuePin(snapshot.getKey());
                        questions.add(que);
                    }

                    AdapterQuestions adapterQuestions = new AdapterQuestions(questions,UpdateQuizDetailsActivity.this,pin);
                    lvQuestion.setAdapter(adapterQuestions);
                    // Example: three question children show as (3); an empty or missing node gives
                    // an empty list and (0).
                    tvQCount.setText("(" + questions.size() + ")");
                    MKLoader progressBar = findViewById(R.id.pbLoader);
                    // The loader is hidden only here, after the questions load; the quiz-details
                    // read does not touch it.
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            });
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("questionReference","exception");
        }
    }

    @Override
    public void onQuestionViewHolderClick(Question question) {
        // Passes both the question key and the quiz pin; together they match the path the list was
        // read from, quiz/<pin>/questions/<quePin>.
        Intent intent = new Intent(UpdateQuizDetailsActivity.this,EditQuestionActivity.class);
        intent.putExtra("quePin",question.getQuePin());
        intent.putExtra(Utilities.PIN,pin);
        startActivity(intent);
    }

    /**
     * requestPermissions needs API 23, and the annotation silences lint for that call.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Two separate checks handle the two steps of one flow: the chooser result leads to
        // cropping, and the crop result lands in the second block.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(UpdateQuizDetailsActivity.this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(UpdateQuizDetailsActivity.this, imageUri)) {
                mCropImageUri = imageUri;
                // Uses request code 0; onRequestPermissionsResult does not check the code and
                // relies on mCropImageUri instead.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                startCropImageActivity(imageUri);
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // A cancelled crop matches neither branch and leaves filePath and the preview as they
            // were.
            if (resultCode == RESULT_OK) {
                // This is the only place filePath is set; the preview shows the crop before any
                // upload happens.
                filePath = result.getUri();
                Log.e("ath",filePath.toString());
                etAddImage.setImageURI(result.getUri());
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(UpdateQuizDetailsActivity.this, "Cropping failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Needs both a pending Uri and a first grant result of PERMISSION_GRANTED. An empty
        // grantResults array, which Android returns for an interrupted request, also leads to the
        // toast.
        if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCropImageActivity(mCropImageUri);
        } else {
            Toast.makeText(this, "Cancelling, required permissions are not granted", Toast.LENGTH_LONG).show();
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Crops at a fixed 4:3 ratio with guidelines shown; the result comes back in
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true)
                .setAspectRatio(4,3)
                .start(this);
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
     * Uploads filePath to images/<pin>/<pin>, the same place onCreate downloads from, so the
     * upload overwrites the stored image that later loads show. Does nothing when no crop is
     * pending.
     */
    private void addImage() {
        if(filePath != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            // Kept in the field only so onDestroy can reach it; the listeners below use the local
            // copy.
            uploadDialog = progressDialog;

            storageReference.child(pin).putFile(filePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    try {
                        // Success and failure both dismiss this same dialog, so it closes either
                        // way.
                        progressDialog.dismiss();
                        Toast.makeText(UpdateQuizDetailsActivity.this,"Uploaded",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    try {
                        progressDialog.dismiss();
                        Toast.makeText(UpdateQuizDetailsActivity.this,"Failed " + e.getMessage(),Toast.LENGTH_SHORT).show();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    try {
                        // Percent as a double: for example, 512 of 2048 bytes gives 25.0, shown as
                        // Uploaded 25% after the int cast drops any fraction.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred())/taskSnapshot.getTotalByteCount();
                        progressDialog.setMessage("Uploaded " + (int)progress + "%");
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
