/*
 * Event carrying an item id and whether that item is now favourited.
 */
package com.km.video.eventbus;

public class FavouriteEvent {
    public boolean isFav;
    public String id = "";

    public FavouriteEvent(String id, boolean isFav) {
        this.id = id;
        this.isFav = isFav;
    }
}
