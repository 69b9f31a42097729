/*
 * Binds category names to cards and, when the adapter is built with isTransaction true, lets the
 * user tick at most three of them. The chosen categories and their card views live in static lists
 * shared by every instance, and each constructor empties them, so building an adapter starts a
 * fresh selection. A tap updates the selection and the tick on that card, then hands the shared
 * model list to the listener whether or not selection is on. onBindViewHolder reads the same list
 * to draw ticks on recycled cards.
 */
package in.zenrovo.quizit.Model;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.zenrovo.quizit.R;

import java.util.ArrayList;

public class AdapterCategories extends RecyclerView.Adapter<AdapterCategories.ViewHolderSender> {

    /**
     * The selection lists are static, so every adapter instance shares them. Each new adapter
     * starts them empty.
     */
    static ArrayList<View> arrayListView = new ArrayList<>();
    /**
     * Membership uses HashMap equality, so contains and remove match any CategoryModel with the
     * same entries, not only the same instance.
     */
    static ArrayList<CategoryModel> arrayListModel = new ArrayList<>();
    /**
     * Set from the parent on each onCreateViewHolder and used only for the limit toast.
     */
    static Context context;
    /**
     * Static, so the value given to the latest constructor governs taps on holders from any
     * instance.
     */
    static boolean isTransaction = false;
    ArrayList<CategoryModel> categoryList;
    OnViewHolderClickListener onViewHolderClickListener;

    public AdapterCategories(ArrayList<CategoryModel> categoryList, OnViewHolderClickListener onViewHolderClickListener, boolean isTransaction) {
        this.categoryList = categoryList;
        this.onViewHolderClickListener = onViewHolderClickListener;
        // Writes the static flag, so the last adapter built decides selection mode for every card.
        this.isTransaction = isTransaction;
        arrayListView.clear();
        arrayListModel.clear();
    }

    @Override
    public ViewHolderSender onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_categories, parent, false);
        context = parent.getContext();
        return new ViewHolderSender(view, onViewHolderClickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolderSender holder, int position) {
        CategoryModel categoryModel = categoryList.get(position);
        // Read under CATEGORY_NAME, the key CategoryModel fills from the server.
        holder.tvCatName.setText(categoryModel.get(CategoryModel.CATEGORY_NAME));
        holder.categoryModel = categoryModel;
        // A recycled card shows the tick of the category it now holds.
        holder.ivTick.setVisibility(arrayListModel.contains(categoryModel) ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return categoryList.size();
    }

    public interface OnViewHolderClickListener {
        /**
         * Receives the shared static list itself, so a caller that keeps it will see it emptied
         * when the next adapter is built.
         */
        void onCategoryViewHolderClick(ArrayList<CategoryModel> selectedCategories);
    }

    public static class ViewHolderSender extends RecyclerView.ViewHolder {

        protected OnViewHolderClickListener onViewHolderClickListener;

        /**
         * Refreshed on every bind, so a tap acts on the category the card shows now.
         */
        protected CategoryModel categoryModel;
        protected TextView tvCatName;
        public ImageView ivCatImage, ivTick;

        public ViewHolderSender(View itemView, OnViewHolderClickListener onViewHolderClickListener) {
            super(itemView);
            this.onViewHolderClickListener = onViewHolderClickListener;
            tvCatName = itemView.findViewById(R.id.tvCatName);
            ivTick = itemView.findViewById(R.id.ivTick);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With selection off the tap changes nothing, and the listener gets the
                    // current, possibly empty, list.
                    if (isTransaction) {
                        if (!arrayListModel.isEmpty()) {
                            // Below three picks a tap toggles: a ticked card is cleared, any other
                            // is added.
                            if (arrayListModel.size() < 3) {
                                // Membership is checked on the category the card holds now, and
                                // the view list follows the model list.
                                if (arrayListModel.contains(categoryModel)) {
                                    ivTick.setVisibility(View.GONE);
                                    arrayListView.remove(itemView);
                                    arrayListModel.remove(categoryModel);
                                } else {
                                    ivTick.setVisibility(View.VISIBLE);
                                    arrayListView.add(itemView);
                                    arrayListModel.add(categoryModel);
                                }
                            } else {
                                // At three picks only removal works: with A, B and C ticked,
                                // tapping D shows the toast, while tapping B drops to two so D can
                                // then be added.
                                if (arrayListModel.contains(categoryModel)) {
                                    ivTick.setVisibility(View.GONE);
                                    arrayListView.remove(itemView);
                                    arrayListModel.remove(categoryModel);
                                } else {
                                    Toast.makeText(context, "Selected 3 categories. To makes changes click the unwanted option selected ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // The first pick of a fresh selection is always added.
                            ivTick.setVisibility(View.VISIBLE);
                            arrayListView.add(itemView);
                            arrayListModel.add(categoryModel);
                        }
                    }
                    // Runs after the lists change, so the listener sees the selection including
                    // this tap.
                    onViewHolderClickListener.onCategoryViewHolderClick(arrayListModel);
                }
            });
        }
    }
}
