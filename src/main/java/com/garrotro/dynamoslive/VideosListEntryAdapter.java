/*
 * Turns each VideosEntry into a list row. getView reuses or inflates a row, caches its three child
 * views in a ViewHolder kept as the row's tag, and sizes the image from a row width that is
 * measured once and shared by every adapter. It then fills the title, loads the thumbnail with
 * Picasso and wires the share button. The share button builds a plain-text ACTION_SEND intent and
 * opens a chooser. The width is measured on the first layout of a row, so rows bound before then
 * get their images sized from a layout listener.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * Builds video list rows from VideosEntry items, as NewsListEntryAdapter does for news.
 */
public class VideosListEntryAdapter extends ArrayAdapter<VideosEntry> {
    WindowManager WM;
    private final int listItemLayoutResource;
    /**
     * Static, so one measured width serves every instance; 0.0 means no row has been measured yet,
     * and sizeImage must not run while it is 0 or the image would get zero width and height.
     */
    private static float width = (float) 0.0;

    public VideosListEntryAdapter(Context context, int layoutResource, WindowManager wm) {
        // getView is overridden and inflates listItemLayoutResource itself, so the list rows never
        // rely on this 0 resource.
        super(context, 0);
        WM = wm;
        listItemLayoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View workingView = getWorkingView(convertView);
        final ViewHolder viewHolder = getViewHolder(workingView);
        final VideosEntry entry = this.getItem(position);
        // Until a width is known, a layout listener waits for the row's first measurement; once
        // width is set, later rows size their image at once.
        if (width == 0.0) {
            workingView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            width = workingView.getMeasuredWidth();
                            // Layout passes that still measure 0 keep the listener attached, so it
                            // fires again on the next pass.
                            if (width != 0) {
                                workingView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                sizeImage(viewHolder.imageIV);
                            }
                        }
                    });
        } else {
            sizeImage(viewHolder.imageIV);
        }
        viewHolder.titleTV.setText(Html.fromHtml(entry.getTitle()), TextView.BufferType.SPANNABLE);
        // An empty image link shows the logo directly; otherwise the logo stands in while the
        // image loads and if it fails.
        if (entry.getImageLink().equals(""))
            viewHolder.imageIV.setImageResource(R.drawable.ddfc_logo);
        else
            Picasso.with(this.getContext())
                    .load(entry.getImageLink())
                    .placeholder(R.drawable.ddfc_logo)
                    .error(R.drawable.ddfc_logo)
                    .into(viewHolder.imageIV);
        viewHolder.buttonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Tags are dropped from the title, "<br..." becoming a newline.
                String title = entry.getTitle().replaceAll("<br[^>]*>", "\n").replaceAll("<[^>]*>", "");
                // Without a video link the text quotes the title and points to the app instead;
                // with one, the link follows the quoted title on the first line.
                if (entry.getLink().equals(""))
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Check out the video '" + title
                                    + "' on the official app of Example City FC!"
                                    + "http://bit.ly/exampleapp");
                else
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "'" + title + "' " + entry.getLink() + "\n"
                                    + "Shared from the official Example City FC app"
                                    + " http://bit.ly/exampleapp");
                shareIntent.setType("text/plain");
                VideosListEntryAdapter.this.getContext().startActivity(Intent.createChooser(shareIntent,
                        "Share"));
            }
        });
        return workingView;
    }

    /**
     * Fits the image to the row width at a 796x448 aspect ratio.
     */
    private static void sizeImage(ImageView imageIV) {
        imageIV.getLayoutParams().width = (int) width;
        // The height keeps the 796:448 ratio: for a 1080 px row, 448 × 1080 / 796 = 607.8, which
        // is floored to 607.
        imageIV.getLayoutParams().height = (int) Math.floor(448.0F * width / 796.0F);
        // The layout params were changed in place, so a new layout pass is requested for them to
        // take effect.
        imageIV.requestLayout();
    }

    private static class ViewHolder {
        public TextView titleTV;
        public ImageView imageIV, buttonIV;
    }

    private View getWorkingView(View convertView) {
        if (null == convertView) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, so the returned row is not attached to anything yet.
            return inflater.inflate(listItemLayoutResource, null);
        }
        return convertView;
    }

    private ViewHolder getViewHolder(View workingView) {
        final Object tag = workingView.getTag();
        // A recycled row keeps its holder in its tag, so the findViewById lookups run only once
        // per inflated row.
        if (tag instanceof ViewHolder)
            return (ViewHolder) tag;
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.titleTV = workingView.findViewById(R.id.videos_list_entry_title_text_view);
        viewHolder.imageIV = workingView.findViewById(R.id.videos_list_entry_image_view);
        viewHolder.buttonIV = workingView.findViewById(R.id.videos_list_entry_share_button_image_view);
        workingView.setTag(viewHolder);
        return viewHolder;
    }
}
