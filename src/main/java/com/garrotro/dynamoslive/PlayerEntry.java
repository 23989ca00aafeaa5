/*
 * Holds one player's name, position, image number and image URL. All are set once in the
 * constructor and then read through getters.
 */
package com.garrotro.dynamoslive;

public class PlayerEntry
{
    String name, position, imageNumber, imageURL;

    public PlayerEntry(String _name, String _position, String _imageNumber, String _imageURL)
    {
        name = _name;
        position = _position;
        imageNumber = _imageNumber;
        imageURL = _imageURL;
    }

    public String getName()
    {
        return name;
    }

    public String getPosition()
    {
        return position;
    }

    public String getImageNumber()
    {
        return imageNumber;
    }

    public String getImageUrl()
    {
        return imageURL;
    }
}
