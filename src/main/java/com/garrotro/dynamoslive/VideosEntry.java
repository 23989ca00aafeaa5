/*
 * Video items reuse the news entry shape unchanged, handing all six constructor values, including
 * the long date, straight to NewsEntry.
 */
package com.garrotro.dynamoslive;

//DATA STRUCTURE USED TO PRIMARILY IMPLEMENT VIDEOS IN THE PROJECT: THE SAME FIELDS AS A NEWS ENTRY
public class VideosEntry extends NewsEntry {

    public VideosEntry(String _id, String _title, String _link, String _imageLink, long _date, String _description){
        super(_id, _title, _link, _imageLink, _date, _description);
    }

}
