/*
 * Holds one event's identity, texts, image URLs and start and end dates, all set once in the
 * constructor, with a one-line pipe-separated toString used when several events are listed
 * together.
 */
package com.zaldalix.flimme.entities;

import android.graphics.Bitmap;

import java.util.Date;

public class Event {

    private int id;
    private String tag;
    private String name;
    private String description;
    private String owner_name;

    private String url_image_header;
    private String url_image_logo;

    /**
     * Package-visible bitmap slots for the header and logo images; the constructor does not set
     * them, so they start null.
     */
    Bitmap bm_header;
    Bitmap bm_logo;

    private Date date_start;
    private Date date_end;

    /**
     * Argument order differs from field order: owner_name comes fifth, after description. The
     * dates may be null, and Events passes null for both.
     */
    public Event(int id, String tag, String name, String description, String owner_name, String url_image_header, String url_image_logo, Date date_start, Date date_end) {
        this.id = id;
        this.tag = tag;
        this.name = name;
        this.description = description;

        this.url_image_header = url_image_header;
        this.url_image_logo = url_image_logo;

        this.date_start = date_start;
        this.date_end = date_end;


        this.owner_name = owner_name;
    }


    public int getId() {
        return id;
    }

    public String getTag() {
        return tag;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public String getUrl_image_header() {
        return url_image_header;
    }

    public String getUrl_image_logo() {
        return url_image_logo;
    }

    public Date getDate_start() {
        return date_start;
    }

    public Date getDate_end() {
        return date_end;
    }

    @Override
    public String toString() {

        // Ends with a newline so concatenated events print one per line; null fields, such as the
        // unparsed dates, print as null.
        return id+" | "+tag+" | "+name+" | "+description+" | "+owner_name+" | "+ url_image_header +" | "+url_image_logo+" | "+date_start+" | "+date_end+" \n";
    }
}
