/*
 * Adapts a list of score maps to leaderboard rows, each showing a name, a score and a progress
 * bar, with the row of the signed-in user highlighted. Rows are recycled through a ViewHolder kept
 * in the view tag, so every bound property is set again on each call.
 */
package in.zenrovo.quizit;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HighScoreList extends BaseAdapter {

    ArrayList<HashMap> userList;
    Context context;

    public HighScoreList(Context context, ArrayList<HashMap> userList) {
        this.context = context;
        this.userList = userList;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's map; callers must index userList to get the
        // data.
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

            convertView = LayoutInflater.from(context).inflate(R.layout.highscore_list, parent, false);

            holder.tvName = convertView.findViewById(R.id.tvName);
            holder.tvScore = convertView.findViewById(R.id.tvScore);
            holder.mainLayout = convertView.findViewById(R.id.mainLayout);
            holder.progressBar = convertView.findViewById(R.id.progressBar);

            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Compares the row's username to the id saved by SessionData. The else branch resets the
        // colour to 0, which is transparent, because a recycled row would otherwise keep another
        // row's green.
        if (userList.get(position).get(Utilities.USERNAME).toString().equals(new SessionData(context).getUserId())) {
            holder.mainLayout.setBackgroundColor(Color.GREEN);
        }else {
           holder.mainLayout.setBackgroundColor(0);
        }

        holder.tvName.setText(userList.get(position).get(Utilities.USERNAME).toString());
        holder.tvScore.setText(userList.get(position).get(Utilities.SCORE).toString());
        // Each map needs USERNAME, SCORE and max entries whose values parse as ints, or parseInt
        // throws. With max 5 and score 3, the bar is three fifths full.
        holder.progressBar.setMax(Integer.parseInt(userList.get(position).get("max").toString()));
        holder.progressBar.setProgress(Integer.parseInt(userList.get(position).get(Utilities.SCORE).toString()));
        Log.e("max",userList.get(position).get("max").toString() + "," + userList.get(position).get(Utilities.SCORE).toString());



        return convertView;
    }

    private static class ViewHolder {
        TextView tvName;
        TextView tvScore;
        TableRow mainLayout;
        ProgressBar progressBar;
    }
}
