/*
 * Binds PlayerEntry objects to rows of a list: each row shows the name and position as HTML text
 * and a picture loaded with Picasso. Row views are reused, and their child views are cached in a
 * ViewHolder stored as the view's tag. The picture is sized to its measured width, with a height
 * of 315/370 of that width. The width is measured once, by a layout listener on the first rows,
 * and then reused from a static field for every later row.
 */
package com.garrotro.dynamoslive;

import android.content.Context;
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

public class PlayersListEntryAdapter extends ArrayAdapter<PlayerEntry>
{
    /**
     * Static, so it is shared by every instance of this adapter and keeps the first nonzero width
     * measured for the life of the class.
     */
    private static float width;
    WindowManager WM;
    private final int listItemLayoutResource;
    Context context;

    public PlayersListEntryAdapter(Context context, int listItemLayoutResource, WindowManager windowManager)
    {
        super(context, 0);
        WM = windowManager;
        this.listItemLayoutResource = listItemLayoutResource;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = getWorkingView(convertView);
        final ViewHolder viewHolder = getViewHolder(view);
        PlayerEntry entry = getItem(position);
        ViewTreeObserver vto = view.getViewTreeObserver();

        // Until a width is known, each new row adds its own listener and resizes itself once it
        // has been measured.
        if(width == 0)
        {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    width = viewHolder.playerIV.getMeasuredWidth();

                    if(width != 0.)
                    {
                        // The listener is removed once a nonzero width is found, so later layout
                        // passes don't resize the row again.
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        viewHolder.playerIV.getLayoutParams().width = (int) width;
                        float height = 0;
                        try
                        {
                            // 315 / (370 / width) equals width * 315 / 370; for example, a width
                            // of 740 gives a height of 630.
                            height = (float) (315. / (float) (370. / width));
                        } catch (Exception e)
                        {}
                        viewHolder.playerIV.getLayoutParams().height = (int) Math.floor(height);

                        viewHolder.playerIV.requestLayout();
                    }
                }
            });
        }
        else
        {
            viewHolder.playerIV.getLayoutParams().width = (int) width;
            float height = 0;
            try
            {
                // Same ratio in two steps: a width of 200 gives 370 / 200 = 1.85, then 315 / 1.85
                // ≈ 170.27, which is floored to 170.
                height = 370f / width;
                height = 315f / height;
            } catch (Exception e)
            {}
            viewHolder.playerIV.getLayoutParams().height = (int) Math.floor(height);

            viewHolder.playerIV.requestLayout();
        }

        // Names and positions may contain HTML markup, which is rendered as spans.
        viewHolder.nameTV.setText(Html.fromHtml(entry.getName()), TextView.BufferType.SPANNABLE);
        viewHolder.positionTV.setText(Html.fromHtml(entry.getPosition()), TextView.BufferType.SPANNABLE);

        // An empty URL starts no load: a recycled row's pending load is cancelled and its picture
        // cleared. When a load fails, the logo drawable is shown instead.
        if(!entry.getImageUrl().equals(""))
        {
            Picasso.with(context)
                    .load(entry.getImageUrl())
                .error(R.drawable.ddfc_logo)
                    .into(viewHolder.playerIV);
        }
        else
        {
            Picasso.with(context).cancelRequest(viewHolder.playerIV);
            viewHolder.playerIV.setImageDrawable(null);
        }

        return view;
    }

    private View getWorkingView(View convertView)
    {
        // The workingView is basically just the convertView re-used if possible
        // or inflated new if not possible
        View workingView = null;

        if(convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root layout_* attributes of the row layout are not applied.
            workingView = inflater.inflate(listItemLayoutResource, null);
        }
        else
            workingView = convertView;

        return workingView;
    }

    private ViewHolder getViewHolder(View workingView)
    {
        // The viewHolder allows us to avoid re-looking up view references
        // Since views are recycled, these references will never change
        Object tag = workingView.getTag();
        ViewHolder viewHolder = null;

        // A row whose tag holds something other than a ViewHolder gets a new holder, and its old
        // tag is overwritten.
        if(tag == null || !(tag instanceof ViewHolder))
        {
            viewHolder = new ViewHolder();

            viewHolder.nameTV = workingView.findViewById(R.id.player_list_entry_player_name_text_view);
            viewHolder.positionTV = workingView.findViewById(R.id.player_list_entry_player_position_text_view);
            viewHolder.playerIV = workingView.findViewById(R.id.player_list_entry_image_view);

            workingView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder)tag;

        return viewHolder;
    }

    /**
     * Holds one row's child views. It is created only when a row is first set up, so findViewById
     * runs once per inflated row.
     */
    private static class ViewHolder
    {
        public TextView nameTV;
        public TextView positionTV;
        public ImageView playerIV;
    }
}
