/*
 * Shows a quiz's questions as cards with the question text, four option buttons and an image from
 * Firebase Storage. The adapter keeps the quiz pin, which with each question's own pin forms the
 * storage path of that question's image. Binding fills the text at once, resets the image to a
 * placeholder, then asks for the download URL and loads it only if the holder still shows the same
 * question. Tapping a card passes the bound Question to the listener.
 */
package in.zenrovo.quizit.Model;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.zenrovo.quizit.R;

import java.util.ArrayList;

public class AdapterQuestions extends RecyclerView.Adapter<AdapterQuestions.ViewHolderSender> {

    /**
     * Static, so it holds the context of whichever parent last created a holder in any instance;
     * image loads use it.
     */
    static Context context;
    String pin;
    ArrayList<Question> questionList;
    OnViewHolderClickListener onViewHolderClickListener;

    /**
     * pin names the storage folder for every question image and stays fixed for this adapter.
     */
    public AdapterQuestions(ArrayList<Question> questionList, OnViewHolderClickListener onViewHolderClickListener, String pin) {
        this.questionList = questionList;
        this.onViewHolderClickListener = onViewHolderClickListener;
        this.pin = pin;
    }

    @Override
    public ViewHolderSender onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_question, parent, false);
        context = parent.getContext();
        return new ViewHolderSender(view, onViewHolderClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolderSender holder, int position) {
        final Question question = questionList.get(position);
        holder.tvQuestion.setText(question.getQuestion());
        // The answer goes on the first button and option1 to option3 on the next three, so the
        // answer sits in the same place on every card.
        holder.op1.setText(question.getAnswer());
        holder.op2.setText(question.getOption1());
        holder.op3.setText(question.getOption2());
        holder.op4.setText(question.getOption3());
        // Kept on the holder for clicks and for the identity check when the image URL arrives.
        holder.question = question;
        // A recycled card drops the image of the question it showed before.
        Glide.with(holder.etAddImage).clear(holder.etAddImage);
        holder.etAddImage.setImageResource(R.drawable.dummy);
        // With quiz pin 4821 and question pin q1, the image is looked up at images/4821/q1.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference("images").child(pin);
        try {
            // Only a success listener is attached, so a failed lookup leaves the placeholder.
            storageRef.child(question.getQuePin()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    try {
                        // The load runs asynchronously, after binding, using the context from the
                        // last onCreateViewHolder, unless the card now shows another question.
                        if (holder.question == question)
                            Glide.with(context).load(downloadUrl.toString()).into(holder.etAddImage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return questionList.size();
    }

    public interface OnViewHolderClickListener {
        void onQuestionViewHolderClick(Question question);
    }

    public static class ViewHolderSender extends RecyclerView.ViewHolder {

        protected OnViewHolderClickListener onViewHolderClickListener;

        protected Question question;
        protected TextView tvQuestion;
        /**
         * Filled in onBindViewHolder, where op1 always receives the answer.
         */
        protected Button op1, op2, op3, op4;
        protected ImageView etAddImage;


        public ViewHolderSender(View view, OnViewHolderClickListener onViewHolderClickListener) {
            super(view);
            this.onViewHolderClickListener = onViewHolderClickListener;
            tvQuestion = view.findViewById(R.id.tvQuestion);
            op1 = view.findViewById(R.id.op1);
            op2 = view.findViewById(R.id.op2);
            op3 = view.findViewById(R.id.op3);
            op4 = view.findViewById(R.id.op4);
            etAddImage = view.findViewById(R.id.etAddImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the question from the latest bind, not the one the card was created
                    // for.
                    onViewHolderClickListener.onQuestionViewHolderClick(question);
                }
            });
        }
    }
}
