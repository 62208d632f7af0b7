/*
 * One row of the pictures table, which DBManager keys by name and links to a sheet through
 * sheet_id.
 */
package com.zaldatia.rushingsheet.domain;

public class Picture {
    public int sheet_id;
    public String name;
    public String type;

    public Picture(int sheet_id, String type, String name) {
        this.sheet_id = sheet_id;
        this.type = type;
        this.name = name;
    }
}
