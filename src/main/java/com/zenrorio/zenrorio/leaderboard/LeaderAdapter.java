/*
 * Turns a list of leaderboard entries into RecyclerView rows, one inflated item_leader_board view
 * per entry. The nested holder looks up each row's text and layout views once. onCreateViewHolder
 * builds holders, and onBindViewHolder copies one entry's counts into a holder as text. The two
 * hide flags are set when the adapter is built and hide the same columns in every row, and the row
 * at position zero gets a green background. The list is kept as passed in and is not sorted, so
 * rows appear in list order.
 */
package com.zenrorio.zenrorio.leaderboard;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenrorio.zenrorio.R;

import java.util.List;

public class LeaderAdapter extends RecyclerView.Adapter<LeaderAdapter.MyViewHolder> {

    /**
     * Both getItemCount and onBindViewHolder read this list directly, so it must be non-null
     * before the RecyclerView asks for a count.
     */
    private List<LeaderBoardBean.Leaderboard> dataSet;
    private Context context;
    /**
     * The constructor always overwrites these defaults, so the flags stay the same for every row
     * this adapter binds.
     */
    boolean hidePoint = false, hideReach = false;

    //========================================================================
    /*
        RecyclerView adapter constructor
     */
    public LeaderAdapter(Context context, List<LeaderBoardBean.Leaderboard> data, boolean hidePoint, boolean hideReach) {
        this.context = context;
        this.dataSet = data;

        this.hidePoint = hidePoint;
        this.hideReach = hideReach;
    }
    //========================================================================



    //========================================================================
    /*
        Creating a Holder/ViewHolder static class
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once so binding does not search the view tree while scrolling; a
         * field is null if item_leader_board lacks the matching id.
         */
        TextView textEmail, textPoint, textShareTwt, textShareFb, textShareIn, textShareTotal,
                textLikeTwt, textLikeFb, textLikeIn, textLikeTotal, textReach;

        /**
         * The point and reach groups are the two columns that can be hidden; the full layout is
         * the whole row and carries the first-row highlight.
         */
        LinearLayout layItemPoint, layItemReach, layItemFull;


        //---------------------

        public MyViewHolder(View itemView) {
            super(itemView);

            textEmail = (TextView) itemView.findViewById(R.id.text_email);
            textPoint = (TextView) itemView.findViewById(R.id.text_point);
            textShareTwt = (TextView) itemView.findViewById(R.id.text_share_twt);
            textShareFb = (TextView) itemView.findViewById(R.id.text_share_fb);
            textShareIn = (TextView) itemView.findViewById(R.id.text_share_in);
            textShareTotal = (TextView) itemView.findViewById(R.id.text_share_total);
            textLikeTwt = (TextView) itemView.findViewById(R.id.text_like_twt);
            textLikeFb = (TextView) itemView.findViewById(R.id.text_like_fb);
            textLikeIn = (TextView) itemView.findViewById(R.id.text_like_in);
            textLikeTotal = (TextView) itemView.findViewById(R.id.text_like_total);
            textReach = (TextView) itemView.findViewById(R.id.text_reach);
            layItemPoint = (LinearLayout) itemView.findViewById(R.id.item_lay_point);
            layItemReach = (LinearLayout) itemView.findViewById(R.id.item_lay_reach);
            layItemFull = (LinearLayout) itemView.findViewById(R.id.item_lay_full);
        }
    }
    //========================================================================



    //========================================================================
    /*
        This method creates a ViewHolder for a leaderboard item view.
     */
    @Override
    public LeaderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated with attachToRoot false because RecyclerView adds it itself;
        // passing the parent still lets the layout's own width and height parameters apply.
        MyViewHolder vHolder;

        /*
            Inflating the XML file
         */
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leader_board, parent, false);

        vHolder = new MyViewHolder(v);
        return vHolder;
    }
    //========================================================================



    //========================================================================
    /*
        This method binds the data to the list and called by RecyclerView to
        display the data at the specified position.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // INVISIBLE rather than GONE keeps the column's space, so the remaining columns stay
        // aligned with the header. No branch restores VISIBLE; the flags cannot change once this
        // adapter is built.
        if (hidePoint) {
            holder.layItemPoint.setVisibility(View.INVISIBLE);
        }
        if (hideReach) {
            holder.layItemReach.setVisibility(View.INVISIBLE);
        }
        // Position zero is the first entry in the list as given, so the highlight marks whichever
        // entry the response put first.
        if (position == 0) {
            holder.layItemFull.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
        } else {
            // A recycled first-row holder does not keep its highlight.
            holder.layItemFull.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.textEmail.setText(dataSet.get(position).getEmail());
        // Concatenating with an empty string turns each Integer into text: a count of 12 shows as
        // 12, and a count missing from the response shows as null.
        holder.textPoint.setText(""+dataSet.get(position).getShares());

        holder.textShareTwt.setText(""+dataSet.get(position).getTwitter_shares());
        holder.textShareFb.setText(""+dataSet.get(position).getFacebook_shares());
        holder.textShareIn.setText(""+dataSet.get(position).getLinkedin_shares());
        holder.textShareTotal.setText(""+dataSet.get(position).getTotal_shares());

        holder.textLikeTwt.setText(""+dataSet.get(position).getTwitter_likes());
        holder.textLikeFb.setText(""+dataSet.get(position).getFacebook_likes());
        holder.textLikeIn.setText(""+dataSet.get(position).getLinkedin_likes());
        holder.textLikeTotal.setText(""+dataSet.get(position).getTotal_likes());

        holder.textReach.setText(""+dataSet.get(position).getTotal_reach());
    }
    //========================================================================



    //========================================================================
    @Override
    public int getItemCount() {
        // This count sets how many positions get bound; an empty list gives no rows.
        return dataSet.size();
    }
    //========================================================================
}
