package com.garrotro.dynamoslive;

//DATA STRUCTURE USED TO PRIMARILY IMPLEMENT VIDEOS IN THE PROJECT
public class VideosEntry {

    private final String id;
    private final String title;
    private final String link;
    private final String imageLink;
    private final long date;
    private final String description;

    public VideosEntry(String _id, String _title, String _link, String _imageLink, long _date, String _description){
        id = _id;
        title = _title;
        link = _link;
        imageLink = _imageLink;
        date = _date;
        description = _description;
    }

    public String getID(){ return id; }

    public String getTitle(){ return title; }

    public String getLink(){ return link;}

    public String getImageLink(){ return imageLink;}

    public long getDate(){ return date; }

    public String getDescription(){ return description; }

    public String toString(){ return id+" - "+title+ " - "+link + " - " + imageLink + " - " + date + "\n";}

}
