/*
 * Adapts a list of player maps to rows that show each name and a ready marker, recycling rows
 * through a ViewHolder kept in the view tag.
 */
package in.zenrovo.quizit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListAdapter extends BaseAdapter {

    ArrayList<HashMap> userList;
    Context context;

    public UserListAdapter(Context context, ArrayList<HashMap> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the player's map; callers must index userList to get the data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.user_list_item, parent, false);

            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.btReady = convertView.findViewById(R.id.btReady);
            holder.mainLayout = convertView.findViewById(R.id.mainLayout);

            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Each map needs USERNAME and READY entries; if one is missing, toString is called on null
        // and throws.
        holder.tvName.setText(userList.get(position).get(Utilities.USERNAME).toString());

        // READY is compared as text: exactly 0 shows the answer_wrong drawable, and any other
        // value, such as 1, shows answer_correct. Both branches set the background, so a recycled
        // row never keeps the previous player's marker.
        if (userList.get(position).get(Utilities.READY).toString().equals("0")) {
            holder.btReady.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.answer_wrong));
        }else {
            holder.btReady.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.answer_correct));
        }



        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        Button btReady;
        TableRow mainLayout;
    }



}
