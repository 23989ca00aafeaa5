/*
 * Builds list rows for NewsEntry items: each row shows the title rendered from HTML, an image
 * loaded with Picasso or the ddfc_logo drawable, and a share button. Rows are reused through
 * convertView, and a ViewHolder stored in the view's tag caches the child views. The image is
 * sized to the row's width at a 796x448 ratio. That width is measured on a layout pass and kept in
 * a static field, after which rows are sized at once. The share click builds a plain-text intent
 * from the title with its tags stripped and from the entry's link.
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

public class NewsListEntryAdapter extends ArrayAdapter<NewsEntry> {
    WindowManager WM;
    private final int listItemLayoutResource;
    /**
     * Static, so once any row has been measured every instance of this adapter reuses the value
     * for the life of the process; 0 means not yet measured.
     */
    private static float width = 0;

    public NewsListEntryAdapter(Context context, int layoutResource,
                                WindowManager wm) {
        // Passes 0 as the resource because getView inflates listItemLayoutResource itself.
        super(context, 0);
        WM = wm;
        listItemLayoutResource = layoutResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View workingView = getWorkingView(convertView);
        final ViewHolder viewHolder = getViewHolder(workingView);
        final NewsEntry entry = this.getItem(position);
        final ViewTreeObserver vto = workingView.getViewTreeObserver();
        // Until a width is known, each call adds a listener to its own row; each listener removes
        // itself after seeing a non-zero width and writes the shared field.
        if (width == 0.0) {
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressWarnings("deprecation")
                        @Override
                        public void onGlobalLayout() {
                            // Measures the whole row, not the image view, and gives that width to
                            // the image.
                            width = workingView.getMeasuredWidth();
                            if (width != 0) {
                                workingView.getViewTreeObserver()
                                        .removeGlobalOnLayoutListener(this);
                                viewHolder.imageIV.getLayoutParams().width = (int) width;
                                float height = 0;
                                try {
                                    // scale the height for a 796x448 aspect ratio
                                    height = (float) (448.0 / (float) (796.0 / width));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                viewHolder.imageIV.getLayoutParams().height = (int) Math.floor(height);
                                viewHolder.imageIV.requestLayout();
                            }
                        }
                    });
        } else {
            viewHolder.imageIV.getLayoutParams().width = (int) width;
            float height = 0;
            try {
                // Same ratio as the listener branch; for example, a width of 720 gives 448 / (796
                // / 720) = 405.2, floored to 405.
                height = 796.0F / width;
                height = 448.0F / height;
            } catch (Exception e) {

            }
            viewHolder.imageIV.getLayoutParams().height = (int) Math.floor(height);
            viewHolder.imageIV.requestLayout();
        }
        viewHolder.titleTV.setText(Html.fromHtml(entry.getTitle())
                , TextView.BufferType.SPANNABLE);
        // An empty image link shows the logo directly with no Picasso request; otherwise the logo
        // is the placeholder while loading and the fallback on error.
        if (entry.getImageLink().equals(""))
            viewHolder.imageIV.setImageResource(R.drawable.ddfc_logo);
        else
            Picasso.with(this.getContext())
                    .load(entry.getImageLink())
                    .placeholder(R.drawable.ddfc_logo)
                    .error(R.drawable.ddfc_logo).
                    into(viewHolder.imageIV);
        // The listener is set again on every bind, so a reused row shares the entry it shows now,
        // not the one it was first built for.
        viewHolder.buttonIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                StringBuilder stringBuilderTitle
                        = new StringBuilder(entry.getTitle().length());
                stringBuilderTitle.append(entry.getTitle());
                // Same tag stripping as NewsActivity: "<br..." becomes a newline and other tags
                // are dropped. A '<' with no later '>' and the rest of the title stay.
                for (int i = 0; i < stringBuilderTitle.length(); i++) {
                    if (stringBuilderTitle.charAt(i) == '<') {
                        int k = stringBuilderTitle.indexOf(">", i) + 1;
                        if (k == 0) break;
                        if (stringBuilderTitle.charAt(i + 1) == 'b' &&
                                stringBuilderTitle.charAt(i + 2) == 'r')
                            stringBuilderTitle.replace(i, k, "\n");
                        else
                            stringBuilderTitle.replace(i, k, "");
                        // Steps back one so that, after i++, the character now at position i is
                        // checked, which catches tags that follow one another.
                        i -= 1;
                    }
                }
                // An empty link gives the generic message; otherwise the link follows the quoted
                // title.
                if (entry.getLink().equals(""))
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "Check out the news article '" + stringBuilderTitle.toString()
                                    + "' on the official app of Example City FC!"
                                    + "http://bit.ly/exampleapp");
                else
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            "'" + stringBuilderTitle.toString()
                                    + "' " + entry.getLink() + "\n"
                                    + "Shared from the official Example City FC app"
                                    + " http://bit.ly/exampleapp");
                shareIntent.setType("text/plain");
                NewsListEntryAdapter.this.getContext().startActivity(Intent.createChooser(shareIntent,
                        "Share"));
            }
        });
        return workingView;
    }

    /**
     * Caches a row's three child views so findViewById runs only the first time a view is bound.
     */
    private static class ViewHolder {
        public TextView titleTV;
        public ImageView imageIV, buttonIV;
    }

    private View getWorkingView(View convertView) {
        View workingView = null;
        if (null == convertView) {
            final Context context = this.getContext();
            LayoutInflater inflater;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // No parent is passed, so the row is inflated without layout params from the list.
            workingView = inflater.inflate(listItemLayoutResource, null);
        } else {
            workingView = convertView;
        }
        return workingView;
    }

    private ViewHolder getViewHolder(View workingView) {
        final Object tag = workingView.getTag();
        ViewHolder viewHolder = null;
        // A view with no ViewHolder tag is new; its children are looked up once and the holder is
        // stored in the tag for reuse.
        if (null == tag || !(tag instanceof ViewHolder)) {
            viewHolder = new ViewHolder();
            viewHolder.titleTV = workingView.findViewById(R.id.news_list_entry_title_text_view);
            viewHolder.imageIV = workingView.findViewById(R.id.news_list_entry_image_view);
            viewHolder.buttonIV = workingView.findViewById(R.id.news_list_entry_share_button_image_view);
            workingView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) tag;
        }
        return viewHolder;
    }
}
