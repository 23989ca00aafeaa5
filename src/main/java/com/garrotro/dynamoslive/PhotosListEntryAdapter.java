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

//LISTVIEW ADAPTER CLASS, HERE THE PHOTOS ARE LAID OUT, AKA CALLED HERE
public class PhotosListEntryAdapter extends ArrayAdapter<PhotosEntry>{
    private final int listItemLayoutResource;
    WindowManager WM;
    /**
     * Static, so one measured row width is shared by every adapter instance. 0 means not measured
     * yet.
     */
    private static float width = 0;

        public PhotosListEntryAdapter(Context context, int listItemLayoutResource, WindowManager windowManager) {
            super(context, 0);

            this.WM = windowManager;
            this.listItemLayoutResource = listItemLayoutResource;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final View view = getWorkingView(convertView);
            final ViewHolder viewHolder = getViewHolder(view);
            final PhotosEntry entry = getItem(position);
            ViewTreeObserver vto = view.getViewTreeObserver();

            // The width is unknown until the first row is laid out, so sizing waits for a layout
            // pass with a nonzero width.
            if(width == 0) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        width =  view.getMeasuredWidth();

                        if (width != 0) {

                            // The listener is removed only after a nonzero width, so it keeps
                            // running through zero-width layout passes.
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            //Resizing image so height in res
                            viewHolder.imageIV.getLayoutParams().width = (int) width;

                            float height=0;
                            try {
                                // This keeps the 796:448 aspect ratio, height = 448 * width /
                                // 796. A width of 1080 gives widthRatio = 0.737 and height = 607.8, floored
                                // to 607.
                                float widthRatio = 796 / width;      // 796 - THIS IS THE ORIGINAL IMAGE WIDTH, EI THE EXACT IMAGE SIZE SERVED FROM THE WS
                                height = 448 / widthRatio;                // 448 - THIS IS THE ORIGINAL IMAGE HEIGHT, EI THE EXACT IMAGE SIZE SERVED FROM THE WS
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
                float widthRatio=0;
                float height=0;
                try {
                    // width is nonzero in this branch, so the float division is finite.
                    widthRatio = 796 / width;
                    height = 448 / widthRatio;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.imageIV.getLayoutParams().height = (int) Math.floor(height);
                viewHolder.imageIV.requestLayout();
            }

            //*********End Resizing image view***************//

            //SET VALUES

            //USING HTML.FROMHTML TO DISPLAY IN BOLD FONT FROM WS
            viewHolder.titleTV.setText(Html.fromHtml(entry.getTitle()), TextView.BufferType.SPANNABLE);

            //PICASSO LIBRARY IS USED TO LOAD IMAGE AND PLACE HOLDER
            if (entry.getImageLink().equals(""))
                viewHolder.imageIV.setImageResource(R.drawable.ddfc_logo);
            else
                Picasso.with(getContext()).load(entry.getImageLink()).placeholder(R.drawable.ddfc_logo).error(R.drawable.ddfc_logo).into(viewHolder.imageIV);

            //SHARE BUTTON CODE, USING ACTION_SEND CODE, AND MODIFYING TEXT TO INCLUDE LINK AND FORMATTING STRING
            viewHolder.buttonIV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    //ACTION_SEND CODE
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);

                    //IF NO LINK, JUST SHARE THE TITLE AND REDIRECT TO APK
                    StringBuilder stringBuilderTitle = new StringBuilder(entry.getTitle().length());
                    stringBuilderTitle.append(entry.getTitle());

                    //FORMAT STRING: REMOVE HTML TAGS
                    for (int i = 0; i < stringBuilderTitle.length(); i++) {
                        if (stringBuilderTitle.charAt(i) == '<') {
                            int j = i;
                            while (stringBuilderTitle.charAt(j++) != '>') {     //find char '>'
                                //and empty that sentence
                            }
                            //REPLACE BREAK TAG WITH \N
                            if (stringBuilderTitle.charAt(i + 1) == 'b' && stringBuilderTitle.charAt(i + 2) == 'r')
                                stringBuilderTitle.replace(i, j, "\n");
                            else
                                stringBuilderTitle.replace(i, j, "");

                            //i-- to check formatting of StringBuilder that sets in prior to current Index.
                            i = i - 1;
                        }
                    }
                    // Without a link the share text names the album and points to the app instead.
                    if (entry.getLink().equals(""))
                        intent.putExtra(Intent.EXTRA_TEXT, "Check out the album '" + stringBuilderTitle.toString() + "' on the official app of Riverside United!" + "http://link.example/clubapp");
                    else
                        intent.putExtra(Intent.EXTRA_TEXT, "'" + stringBuilderTitle.toString() + "' " + entry.getLink() + "\n" + "Shared from the official Riverside United app http://link.example/clubapp");

                    //CODE TO APPEAR WHICH APPS CAN SHARE
                    intent.setType("text/plain");
                    getContext().startActivity(Intent.createChooser(intent, "Share"));
                }
            });

            return view;
        }

        private View getWorkingView(View convertView) {
            // The workingView is basically just the convertView re-used if possible
            // or inflated new if not possible
            View workingView = null;

            if(null == convertView) {
                final Context context = getContext();
                final LayoutInflater inflater = (LayoutInflater)context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);

                workingView = inflater.inflate(listItemLayoutResource, null);
            } else {
                workingView = convertView;
            }

            return workingView;
        }
        private ViewHolder getViewHolder(View workingView) {
            // The viewHolder allows us to avoid re-looking up view references
            // Since views are recycled, these references will never change
            final Object tag = workingView.getTag();
            ViewHolder viewHolder = null;

            // Views not yet tagged with a ViewHolder, such as newly inflated ones, get their child
            // views looked up once and cached in the tag.
            if(null == tag || !(tag instanceof ViewHolder)) {
                viewHolder = new ViewHolder();

                viewHolder.titleTV = workingView.findViewById(R.id.photos_list_entry_title_text_view);
                viewHolder.imageIV = workingView.findViewById(R.id.photos_list_entry_image_view);
                viewHolder.buttonIV = workingView.findViewById(R.id.photos_list_entry_share_button_image_view);
                workingView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder)tag;
            }

            return viewHolder;
        }

        private static class ViewHolder {
            public TextView titleTV;
            public ImageView imageIV;
            public ImageView buttonIV;
        }
    }
