/*
 * Draws LeagueTableEntry rows into the league_table_entry layout for the table's ListView. getView
 * reuses recycled views, keeps their child views in a ViewHolder stored as the view's tag, and
 * rewrites every column on each call. A row whose team id is "HEA" is drawn as the column-label
 * line (Pl, W, D, L, GD, P) instead of a team.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class LeagueTableListEntryAdapter extends ArrayAdapter<LeagueTableEntry> {
    private final int listItemLayoutResource;
    WindowManager WM;

    public LeagueTableListEntryAdapter(Context context, int listItemLayoutResource, WindowManager windowManager) {
        // Resource 0 is passed because getView inflates its own layout. The adapter starts empty
        // and is filled by addAll from the fragment.
        super(context, 0);
        this.WM = windowManager;
        this.listItemLayoutResource = listItemLayoutResource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        LeagueTableEntry entry = getItem(position);

        //Send Data
        viewHolder.positionTV.setText(Html.fromHtml("" + entry.getDisplayPosition()), TextView.BufferType.SPANNABLE);
        // Lines and logo visibility are reset for every row because a recycled view may last have
        // shown the label row.
        viewHolder.teamNameTV.setLines(3);
        viewHolder.teamNameTV.setText(Html.fromHtml(entry.getTeamName()), TextView.BufferType.SPANNABLE);
        viewHolder.playedTV.setText(Html.fromHtml(entry.getPlayed()), TextView.BufferType.SPANNABLE);
        viewHolder.wonTV.setText(Html.fromHtml(entry.getWon()));
        viewHolder.drawnTV.setText(Html.fromHtml(entry.getDrawn()));
        viewHolder.lostTV.setText(Html.fromHtml(entry.getLost()));
        viewHolder.goalDifferenceTV.setText(Html.fromHtml(entry.getGoalDifference()));
        viewHolder.pointsTV.setText(Html.fromHtml(entry.getPoints()));
        // The logo resource is chosen by TAGS.resourceID from the team id.
        viewHolder.logoIV.setImageResource(TAGS.resourceID(entry.getTeamId()));
        viewHolder.logoIV.setVisibility(View.VISIBLE);
        // The label row overwrites the values just set: blank position, one-line name, column
        // letters, and a hidden logo that still keeps its space.
        if (entry.getTeamId().equalsIgnoreCase("HEA")) {
            viewHolder.teamNameTV.setLines(1);
            viewHolder.positionTV.setText("", TextView.BufferType.SPANNABLE);
            viewHolder.playedTV.setText(Html.fromHtml("Pl"), TextView.BufferType.SPANNABLE);
            viewHolder.wonTV.setText(Html.fromHtml("W"));
            viewHolder.drawnTV.setText(Html.fromHtml("D"));
            viewHolder.lostTV.setText(Html.fromHtml("L"));
            viewHolder.goalDifferenceTV.setText(Html.fromHtml("GD"));
            viewHolder.pointsTV.setText(Html.fromHtml("P"));
            viewHolder.logoIV.setVisibility(View.INVISIBLE);
        }

        return workingView;
    }

    /**
     * A layout is inflated only when the list offers no recycled view. It is inflated with a null
     * root, so the parent's layout params are not applied.
     */
    private View getWorkingView(View convertView) {
        View workingView = convertView;
        if (null == convertView) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            workingView = inflater.inflate(listItemLayoutResource, null);
        }
        return workingView;
    }

    /**
     * The findViewById lookups happen once per inflated view. After that the holder is read back
     * from the tag.
     */
    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder = null;
        // A missing tag or a tag of another type both lead to a new holder, which replaces that
        // tag.
        if ((null == tag) || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.teamNameTV = workingView.findViewById(R.id.league_table_entry_team_name_text_view);
            viewHolder.playedTV = workingView.findViewById(R.id.league_table_entry_played_text_view);
            viewHolder.wonTV = workingView.findViewById(R.id.league_table_entry_won_text_view);
            viewHolder.drawnTV = workingView.findViewById(R.id.league_table_entry_drawn_text_view);
            viewHolder.lostTV = workingView.findViewById(R.id.league_table_entry_lost_text_view);
            viewHolder.goalDifferenceTV = workingView.findViewById(R.id.league_table_entry_goal_difference_text_view);
            viewHolder.pointsTV = workingView.findViewById(R.id.league_table_entry_points_text_view);
            viewHolder.positionTV = workingView.findViewById(R.id.league_table_entry_position_text_view);
            viewHolder.logoIV = workingView.findViewById(R.id.league_table_entry_logo_image_view);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * Caches the row's child views so getView can reach them without searching the layout again.
     */
    private static class ViewHolder {
        public TextView teamNameTV;
        public TextView playedTV;
        public TextView wonTV;
        public TextView drawnTV;
        public TextView lostTV;
        public TextView goalDifferenceTV;
        public TextView pointsTV;
        public TextView positionTV;
        public ImageView logoIV;
    }
}
