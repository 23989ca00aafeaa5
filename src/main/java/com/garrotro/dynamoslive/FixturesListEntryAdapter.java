/*
 * Turns FixturesEntry items into list rows. getView reuses a recycled row when one is passed in.
 * It finds the row's child views only once, through a ViewHolder kept in the row's tag, and then
 * fills them. Team logos come from TAGS.resourceID. Names, score, venue and live text are rendered
 * from HTML. The date line is rebuilt from matchDate. The adapter starts empty, so items arrive
 * through ArrayAdapter's own add methods.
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

public class FixturesListEntryAdapter extends ArrayAdapter<FixturesEntry> {
    private final int listItemLayoutResource;
    WindowManager WM;

    public FixturesListEntryAdapter(Context context, int listItemLayoutResource, WindowManager windowManager) {
        // Resource 0 goes to ArrayAdapter because getView is overridden and inflates
        // listItemLayoutResource itself.
        super(context, 0);
        this.WM = windowManager;
        this.listItemLayoutResource = listItemLayoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View workingView = getWorkingView(convertView);
        ViewHolder viewHolder = getViewHolder(workingView);
        FixturesEntry entry = getItem(position);

        //Send Data
        viewHolder.homeTeamIV.setImageResource(TAGS.resourceID(entry.getHomeTeamId()));
        viewHolder.homeTeamNameTV.setText(Html.fromHtml(entry.getHomeTeamName()), TextView.BufferType.SPANNABLE);
        viewHolder.scoreTV.setText(Html.fromHtml(entry.getScoreLine()), TextView.BufferType.SPANNABLE);
        viewHolder.awayTeamIV.setImageResource(TAGS.resourceID(entry.getAwayTeamId()));
        viewHolder.awayTeamNameTV.setText(Html.fromHtml(entry.getAwayTeamName()), TextView.BufferType.SPANNABLE);
        // The same date line as the home card: "Day, DD Mon, time (IST)".
        String[] dateParts = entry.getMatchDate().split("-");
        // matchDate is split as year-month-day: dateParts[2] is the day and dateParts[1] goes
        // through TAGS.getMonth. A date with fewer than two dashes throws
        // ArrayIndexOutOfBoundsException.
        viewHolder.dateTV.setText(Html.fromHtml(entry.getMatchDay() + ", " + dateParts[2] + " " + TAGS.getMonth(dateParts[1]) + ", " + entry.getMatchTime() + " (IST)"));
        viewHolder.venueTV.setText(Html.fromHtml(entry.getVenue()), TextView.BufferType.SPANNABLE);
        // Only a case-insensitive "true" shows the live text. The else branch is needed because a
        // recycled row may still show live text from a fixture that was live.
        if (entry.getIslive().equalsIgnoreCase("true")) {
            viewHolder.liveTextTV.setText(Html.fromHtml(entry.getLiveText()), TextView.BufferType.SPANNABLE);
            viewHolder.liveTextTV.setVisibility(View.VISIBLE);
        } else {
            viewHolder.liveTextTV.setVisibility(View.GONE);
        }

        return workingView;
    }

    /**
     * Reuses convertView when the list hands one back, so a new row is inflated only when no
     * recycled one is available.
     */
    private View getWorkingView(View convertView) {
        View workingView = convertView;
        if (null == convertView) {
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, LayoutInflater ignores the layout parameters on the item
            // layout's root view.
            workingView = inflater.inflate(listItemLayoutResource, null);
        }
        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        Object tag = workingView.getTag();
        ViewHolder viewHolder = null;
        // A freshly inflated row has no tag. Lookups therefore run once per row view, and later
        // reuses take the holder from the tag.
        if ((null == tag) || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.homeTeamIV = workingView.findViewById(R.id.fixtures_list_entry_home_team_logo_image_view);
            viewHolder.homeTeamNameTV = workingView.findViewById(R.id.fixtures_list_entry_home_team_name_text_view);
            viewHolder.scoreTV = workingView.findViewById(R.id.fixtures_list_entry_score_text_view);
            viewHolder.awayTeamIV = workingView.findViewById(R.id.fixtures_list_entry_away_team_logo_image_view);
            viewHolder.awayTeamNameTV = workingView.findViewById(R.id.fixtures_list_entry_away_team_name_text_view);
            viewHolder.dateTV = workingView.findViewById(R.id.fixtures_list_entry_date_text_view);
            viewHolder.venueTV = workingView.findViewById(R.id.fixtures_list_entry_venue_text_view);
            viewHolder.liveTextTV = workingView.findViewById(R.id.fixtures_list_entry_live_text_view);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }

        return viewHolder;
    }

    /**
     * Static, so a holder stored in a view's tag keeps no reference to the adapter.
     */
    private static class ViewHolder {
        public ImageView homeTeamIV;
        public TextView homeTeamNameTV;
        public TextView scoreTV;
        public ImageView awayTeamIV;
        public TextView awayTeamNameTV;
        public TextView dateTV;
        public TextView venueTV;
        public TextView liveTextTV;
    }
}
