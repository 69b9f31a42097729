/*
 * Lets a signed-in user create a quiz under a pin drawn once in onCreate. That pin keys the quiz
 * node, the entry merged into the user's comma-separated pin list, the storage folder for the
 * cover image, and the questions listed below the form. Each of the three save buttons writes the
 * title, description, visibility and user id, merges the pin into the list and uploads any cropped
 * image. Done then closes, Add Quiz stays open, and Add Question opens the question editor with
 * the pin. A live listener keeps the question list and count in step with the database until
 * onDestroy removes it.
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

import in.zenrovo.quizit.Model.AdapterQuestions;
import in.zenrovo.quizit.Model.Question;
import in.zenrovo.quizit.PinGenarator;
import in.zenrovo.quizit.R;
import in.zenrovo.quizit.SessionData;
import in.zenrovo.quizit.Utilities;

import java.util.ArrayList;
import java.util.Arrays;

public class AddQuizActivity extends AppCompatActivity implements AdapterQuestions.OnViewHolderClickListener {
    EditText etTitle,etDescription,etVisibleTo;
    FirebaseDatabase database;
    DatabaseReference quizReference,questionReference,userReference;
    Button btAddQuiz,btAddQuestion,btCancel,btChecklist,btDone;
    RecyclerView lvQuestion;
    TextView tvQCount;
    /**
     * Drawn once per screen and never reassigned, so every save button, the image upload and the
     * question listener address the same quiz. Reopening the screen runs onCreate again and draws
     * a fresh pin.
     */
    String pin;
    /**
     * Holds the picked image while the storage permission request is pending, so
     * onRequestPermissionsResult can resume cropping it.
     */
    private Uri mCropImageUri;
    FirebaseStorage storage;
    StorageReference storageReference;
    /**
     * URI of the last successful crop, and null until one succeeds, in which case addImage does
     * nothing. It is not cleared after an upload, so each later save press uploads the same image
     * to the same path again.
     */
    private Uri filePath;
    ImageView etAddImage;
    /**
     * Kept so onDestroy can detach the live question listener.
     */
    ValueEventListener questionListener;
    /**
     * Dialog of the most recent upload, kept so onDestroy can dismiss it.
     */
    ProgressDialog uploadDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_details);
        etTitle=findViewById(R.id.etTitle);
        etDescription=findViewById(R.id.etDescription);
        etVisibleTo=findViewById(R.id.etVisibleTo);
        lvQuestion=findViewById(R.id.lvQuestions);
        btAddQuiz=findViewById(R.id.btAddQuiz);
        btAddQuestion=findViewById(R.id.btAddQuestions);
        btCancel=findViewById(R.id.btCancel);
        btChecklist=findViewById(R.id.btChecklist);
        btDone=findViewById(R.id.btDone);
        tvQCount=findViewById(R.id.tvQCount);
        // Must be drawn before the storage reference below, which nests under it.
        pin= PinGenarator.pinGen();
        storage = FirebaseStorage.getInstance();
        // The upload root is images/<pin>, and addImage adds the pin again as the file name,
        // giving images/<pin>/<pin>.
        storageReference = storage.getReference("images").child(pin);
        etAddImage=findViewById(R.id.etAddImage);
        etAddImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the library's chooser, whose result arrives in onActivityResult under
                // PICK_IMAGE_CHOOSER_REQUEST_CODE.
                CropImage.startPickImageActivity(AddQuizActivity.this);
            }
        });

        lvQuestion.setHasFixedSize(true);
        LinearLayoutManager manager=new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        lvQuestion.setLayoutManager(manager);

        lvQuestion.setNestedScrollingEnabled(false);

        database=FirebaseDatabase.getInstance();
        quizReference= database.getReference().child(Utilities.QUIZ);
        // The session must already hold a user id when the screen opens, because the users node is
        // addressed by it here.
        userReference= database.getReference(Utilities.USERS).child(new SessionData(getApplicationContext()).getUserId());

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These are four separate writes, not one combined update. A later press simply
                // overwrites the same children under the pin.
                quizReference.child(pin).child(Utilities.TITLE).setValue(etTitle.getText().toString());
                quizReference.child(pin).child(Utilities.DESCRIPTION).setValue(etDescription.getText().toString());
                quizReference.child(pin).child(Utilities.VISIBLE_TO).setValue(etVisibleTo.getText().toString());
                // Stores the session user id, not a display name, under USERNAME.
                quizReference.child(pin).child(Utilities.USERNAME).setValue(new SessionData(getApplicationContext()).getUserId());
                // append this quiz's pin to the user's comma-separated pin list
                try {
                    // This reads the current pin list once, then writes it back with this pin
                    // appended, e.g. "1234" becomes "1234,5678". A pin already in the list is not
                    // appended again, so pressing more than one button stores it once.
                    userReference.child(Utilities.PIN).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            try {
                                // getValue() is null when the user has no pin list yet. toString
                                // then throws, and the catch below starts the list with this pin
                                // alone.
                                String pins = dataSnapshot.getValue().toString();
                                // Splitting yields whole pins, so matching is exact. With the list
                                // "1234,5678", the pin "567" is not found and would be appended.
                                if (!Arrays.asList(pins.split(",")).contains(pin))
                                    userReference.child(Utilities.PIN).setValue(pins + "," + pin);
                            } catch (Exception e) {
                                userReference.child(Utilities.PIN).setValue(pin);
                            }
                        }
                        // A cancelled read leaves the user's pin list unchanged.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
                }
                catch(Exception e){
                    // Reached only if registering the read itself throws, and it replaces the
                    // whole list with this pin.
                    userReference.child(Utilities.PIN).setValue(pin);
                }
                // finish() runs right after the read is registered and does not wait for the
                // pin-list write. Like the other two buttons, Done uploads the picked image.
                addImage();
                finish();
            }
        });
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without writing anything. Fields already saved by Add Quiz or Add
                // Question stay in the database.
                finish();
            }
        });
        btAddQuiz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same save sequence as Done, but the screen stays open so the user can keep
                // editing or add questions.
                quizReference.child(pin).child(Utilities.TITLE).setValue(etTitle.getText().toString());
                quizReference.child(pin).child(Utilities.DESCRIPTION).setValue(etDescription.getText().toString());
                quizReference.child(pin).child(Utilities.VISIBLE_TO).setValue(etVisibleTo.getText().toString());
                quizReference.child(pin).child(Utilities.USERNAME).setValue(new SessionData(getApplicationContext()).getUserId());
                try {
                    userReference.child(Utilities.PIN).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            try {
                                String pins = dataSnapshot.getValue().toString();
                                if (!Arrays.asList(pins.split(",")).contains(pin))
                                    userReference.child(Utilities.PIN).setValue(pins + "," + pin);
                            } catch (Exception e) {
                                userReference.child(Utilities.PIN).setValue(pin);
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
                }
                catch(Exception e){
                    userReference.child(Utilities.PIN).setValue(pin);
                }
                addImage();
                // Shown as soon as the writes are issued, without waiting for them or the upload
                // to complete.
                Toast.makeText(AddQuizActivity.this,"Quiz created successfully",Toast.LENGTH_SHORT).show();
            }
        });
        btAddQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving first means the quiz node and pin-list entry are requested before the
                // question editor opens on this pin.
                quizReference.child(pin).child(Utilities.TITLE).setValue(etTitle.getText().toString());
                quizReference.child(pin).child(Utilities.DESCRIPTION).setValue(etDescription.getText().toString());
                quizReference.child(pin).child(Utilities.VISIBLE_TO).setValue(etVisibleTo.getText().toString());
                quizReference.child(pin).child(Utilities.USERNAME).setValue(new SessionData(getApplicationContext()).getUserId());
                try {
                    userReference.child(Utilities.PIN).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            try {
                                String pins = dataSnapshot.getValue().toString();
                                if (!Arrays.asList(pins.split(",")).contains(pin))
                                    userReference.child(Utilities.PIN).setValue(pins + "," + pin);
                            } catch (Exception e) {
                                userReference.child(Utilities.PIN).setValue(pin);
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {
                        }
                    });
                }
                catch(Exception e){
                    userReference.child(Utilities.PIN).setValue(pin);
                }
                addImage();
                Toast.makeText(AddQuizActivity.this,"Quiz created successfully",Toast.LENGTH_SHORT).show();
                // This screen is not finished. On return, the live question listener has already
                // rebuilt the list with whatever was added.
                Intent intent=new Intent(AddQuizActivity.this,AddQuestionActivity.class);
                intent.putExtra(Utilities.PIN,pin);
                startActivity(intent);
            }
        });
        try {
            // This is a live listener until onDestroy, so it fires now and again on every change
            // under QUESTIONS, and the list is rebuilt from scratch each time.
            questionReference = database.getReference().child(Utilities.QUIZ).child(pin).child(Utilities.QUESTIONS);
            questionListener = questionReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A new list and adapter are built for each snapshot, so deleted questions
                    // disappear too. Children arrive in the database's key order.
                    ArrayList<Question> qList = new ArrayList<>();
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Log.i("q", snapshot.toString());
                        // Each child is mapped onto Question by the database's bean mapping, so
                        // its fields must match the stored keys.
                        qList.add(snapshot.getValue(Question.class));
                    }
                    AdapterQuestions adapter = new AdapterQuestions(qList, AddQuizActivity.this, pin);
                    lvQuestion.setAdapter(adapter);
                    // For example, three children show "(3)", and an empty or missing node shows
                    // "(0)".
                    tvQCount.setText("(" + qList.size() + ")");
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
        catch(Exception e){
            // If setting up the listener throws, the question list stays empty and its count is
            // never set.
            Log.e("questionReference","exception");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the live listener so database changes after the screen closes no longer rebuild
        // its views.
        questionReference.removeEventListener(questionListener);
        // an upload still running goes on without its dialog
        if (uploadDialog != null) {
            uploadDialog.dismiss();
        }
    }

    @Override
    public void onQuestionViewHolderClick(Question question) {

    }
    /**
     * Handles both steps of image selection. The chooser result starts a 4:3 crop, after a storage
     * permission request when one is needed. The crop result becomes the pending upload and the
     * preview.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle result of pick image chooser
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            // check whether permission to read external storage is still needed
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                // Request code 0 is not checked in onRequestPermissionsResult, which relies on
                // mCropImageUri being set instead.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
            } else {
                // no permissions required or already granted, can start crop image activity
                startCropImageActivity(imageUri);
            }
        }

        // handle result of CropImageActivity
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // Only stored here; the upload waits until a save button calls addImage.
                filePath=result.getUri();
                Log.e("ath",filePath.toString());
                etAddImage.setImageURI(result.getUri());

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // When the crop is cancelled neither branch runs, so any earlier crop stays as the
                // pending image.
                Toast.makeText(this, "Cropping failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults can be empty when the request is interrupted, hence the length check before
        // the first entry is read.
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
        // Turns on guidelines and multi-touch and locks the frame to 4:3. The result returns to
        // onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setMultiTouchEnabled(true).setAspectRatio(4,3)
                .start(this);
    }

    private void addImage() {
        // Without a cropped image, nothing is uploaded and no dialog appears.
        if (filePath != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
            // Only the newest dialog is remembered here; each listener below dismisses the dialog
            // it captured.
            uploadDialog = progressDialog;

            StorageReference ref = storageReference.child(pin);
            ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // Errors from dismissing the dialog or showing the toast are printed
                            // and otherwise ignored.
                            try {
                                progressDialog.dismiss();
                                Toast.makeText(AddQuizActivity.this, "Uploaded", Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            try {
                                progressDialog.dismiss();
                                Toast.makeText(AddQuizActivity.this, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e1){
                                e1.printStackTrace();
                            }
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            try {
                            // For example, 512 of 2048 bytes gives 25.0, shown as "Uploaded 25%".
                            // The int cast truncates, so 2047 of 2048 reads 99%.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + (int) progress + "%");
                            }
                            catch (Exception e){
                                e.printStackTrace();}
                        }
                    });
        }
    }
}
