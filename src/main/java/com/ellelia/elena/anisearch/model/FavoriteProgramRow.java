/*
 * Mutable row for one favorite program: an id, a title, an image URL, an upload date string and a
 * rowid, read and written through getters and setters. The two field constructors set different
 * subsets, and anything a constructor leaves unset stays 0 or null.
 */
package com.ellelia.elena.anisearch.model;

public class FavoriteProgramRow {
    private int pgm_id;
    private String pgm_title;
    private String pgm_image_url;
    private String pgm_recent_upload_date;
    /**
     * No constructor sets this, so it stays 0 until setRowid is called.
     */
    private int rowid;

    /**
     * Leaves every field at its default, 0 or null, to be filled through the setters.
     */
    public FavoriteProgramRow() {

    }

    public FavoriteProgramRow(int pgm_id, String pgm_title, String pgm_image_url, String pgm_recent_upload_date) {
        this.pgm_id = pgm_id;
        this.pgm_title = pgm_title;
        this.pgm_image_url = pgm_image_url;
        this.pgm_recent_upload_date = pgm_recent_upload_date;
    }


    /**
     * Unlike the four-argument form, this leaves pgm_recent_upload_date null.
     */
    public FavoriteProgramRow(int pgm_id, String pgm_title, String pgm_image_url) {
        this.pgm_id = pgm_id;
        this.pgm_title = pgm_title;
        this.pgm_image_url = pgm_image_url;

    }

    public int getPgm_id() {
        return pgm_id;
    }

    public void setPgm_id(int pgm_id) {
        this.pgm_id = pgm_id;
    }

    public String getPgm_title() {
        return pgm_title;
    }

    public void setPgm_title(String pgm_title) {
        this.pgm_title = pgm_title;
    }

    public String getPgm_image_url() {
        return pgm_image_url;
    }

    public void setPgm_image_url(String pgm_image_url) {
        this.pgm_image_url = pgm_image_url;
    }

    public String getPgm_recent_upload_date() {
        return pgm_recent_upload_date;
    }

    public void setPgm_recent_upload_date(String pgm_recent_upload_date) {
        this.pgm_recent_upload_date = pgm_recent_upload_date;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }
}
