/*
 * Pairs an image resource int with an index. The constructor takes the index first, then the
 * resource, and stores both through the setters.
 */
package com.torvovo.gps.model;

public class LaunchImage {
    private int imageResource;
    private int index;

    public LaunchImage(int index, int imageResource) {
        this.setImageResource(imageResource);
        this.setIndex(index);
    }

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
