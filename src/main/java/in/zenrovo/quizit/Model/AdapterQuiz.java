/*
 * Shows quizzes as cards with title, description, pin and a cover image from Firebase Storage, and
 * reports card taps with the bound Quiz. Binding sets the text at once, resets the cover to a
 * placeholder and then requests the image's download URL, loading it only if the holder still
 * shows the same quiz when the URL arrives. Both quiz list activities build new instances of it as
 * their lists or search text change.
 */
package in.zenrovo.quizit.Model;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import in.zenrovo.quizit.R;

import java.util.ArrayList;

public class AdapterQuiz extends RecyclerView.Adapter<AdapterQuiz.ViewHolderSender> {

    /**
     * Static, so it holds the context from the last holder created by any instance; image loads
     * use it.
     */
    static Context context;
    ArrayList<Quiz> quizList;
    OnViewHolderClickListener onViewHolderClickListener;

    public AdapterQuiz(ArrayList<Quiz> quizList, OnViewHolderClickListener onViewHolderClickListener) {
        this.quizList = quizList;
        this.onViewHolderClickListener = onViewHolderClickListener;
    }

    @Override
    public ViewHolderSender onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_quiz, parent, false);
        context = parent.getContext();
        return new ViewHolderSender(view, onViewHolderClickListener);
    }

    @Override
    public void onBindViewHolder(final ViewHolderSender holder, int position) {
        final Quiz quiz = quizList.get(position);
        holder.tvTitle.setText(quiz.getTitle());
        holder.tvDesc.setText(quiz.getDescription());
        // The prefix is for display only; holder.quiz keeps the bare pin.
        holder.tvPin.setText("Pin: " + quiz.getPin());
        holder.quiz = quiz;
        // A recycled card drops the cover of the quiz it showed before.
        Glide.with(holder.etAddImage).clear(holder.etAddImage);
        holder.etAddImage.setImageResource(R.drawable.dummy);
        // The cover lives in a folder named by the pin and a file with the same name: quiz 4821
        // loads images/4821/4821.
        StorageReference storageRef = FirebaseStorage.getInstance().getReference("images").child(quiz.getPin());
        try {
            // Only a success listener is attached, so a failed lookup leaves the placeholder.
            storageRef.child(quiz.getPin()).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    try {
                        // unless the card now shows another quiz
                        if (holder.quiz == quiz)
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
        return quizList.size();
    }

    public interface OnViewHolderClickListener {
        void onQuizViewHolderClick(Quiz quiz);
    }

    public static class ViewHolderSender extends RecyclerView.ViewHolder {

        protected OnViewHolderClickListener onViewHolderClickListener;

        protected Quiz quiz;
        protected TextView tvTitle, tvDesc, tvPin;
        protected ImageView etAddImage;


        public ViewHolderSender(View view, OnViewHolderClickListener onViewHolderClickListener) {
            super(view);
            this.onViewHolderClickListener = onViewHolderClickListener;
            tvTitle = view.findViewById(R.id.tvTitle);
            tvDesc = view.findViewById(R.id.tvDesc);
            tvPin = view.findViewById(R.id.tvPin);
            etAddImage = view.findViewById(R.id.etAddImage);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the quiz from the latest bind, whose pin the activities forward to
                    // the next screen.
                    onViewHolderClickListener.onQuizViewHolderClick(quiz);
                }
            });
        }
    }
}
