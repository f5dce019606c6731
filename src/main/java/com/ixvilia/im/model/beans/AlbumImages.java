/*
 * Wraps an array of AlbumImage in a Serializable holder; the array is stored and returned as
 * given, never copied.
 */
package com.ixvilia.im.model.beans;

import java.io.Serializable;

public class AlbumImages implements Serializable  {

    private AlbumImage[] albumImages ;

    public AlbumImage[] getAlbumImages() {
        return albumImages;
    }

    public void setAlbumImages(AlbumImage[] albumImages) {
        this.albumImages = albumImages;
    }
}
