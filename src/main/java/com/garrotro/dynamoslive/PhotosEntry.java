/*
 * Immutable value holding one photo item's id, title, link, image link and date; the constructor
 * wraps the title in bold tags, so an input of "Match day" makes getTitle return "<b>Match
 * day</b>".
 */
package com.garrotro.dynamoslive;

//DATA STRUCTURE USED TO PRIMARILY IMPLEMENT PHOTOS IN THE PROJECT
public class PhotosEntry {

    private final String id;
    private final String title;
    private  final  String link;
    private  final  long date;
    private final String imageLink;

    public PhotosEntry(String _id, String _title, String _link, String _imageLink, long _date){
        id = _id;
        title = "<b>" + _title + "</b>";
        link = _link;
        date = _date;
        imageLink = _imageLink;
    }

    public String getID(){ return id; }

    public String getTitle(){ return title; }

    public String getLink(){ return link;}

    public String getImageLink(){ return imageLink;}

    public long getDate(){ return date; }

    public String toString(){ return id+" - "+title+ " - "+link + " - " + imageLink + " - " + date + "\n";}

}
