/*
 * Plain data holder for one row of the missions table. DBManager.addOrUpdateMissions writes each
 * public field to the column of the same name, and getMission fills the fields back from that row.
 * sheet_id holds the _id of the owning sheets row and is the key those upserts match on.
 */
package com.zaldatia.rushingsheet.domain;

public class Mission {
    public int sheet_id;
    public String client_name;
    public String glitch_region_type;
    public String client_contact;
    public String client_phone;
    public String client_address;
    public String client_region;
    public String accept_time;
    public String accept_way;
    public String accept_dept;
    public String dispatch_wkr;
    public String dispatch_time;
    public String property_ownership;
    public String glitch_addr;
    public String glitch_addr_ref;
    public String glitch_type;
    public String outage_type;
    public String description;

    /**
     * Every parameter after sheet_id is a String assigned by position, so two swapped arguments
     * still compile; check the order against the field list.
     */
    public Mission(int sheet_id, String client_name, String glitch_region_type, String client_contact, String client_phone, String client_address, String client_region, String accept_time, String accept_way, String accept_dept, String dispatch_wkr, String dispatch_time, String property_ownership, String glitch_addr, String glitch_addr_ref, String glitch_type, String outage_type, String description) {
        this.sheet_id = sheet_id;
        this.client_name = client_name;
        this.glitch_region_type = glitch_region_type;
        this.client_contact = client_contact;
        this.client_phone = client_phone;
        this.client_address = client_address;
        this.client_region = client_region;
        this.accept_time = accept_time;
        this.accept_way = accept_way;
        this.accept_dept = accept_dept;
        this.dispatch_wkr = dispatch_wkr;
        this.dispatch_time = dispatch_time;
        this.property_ownership = property_ownership;
        this.glitch_addr = glitch_addr;
        this.glitch_addr_ref = glitch_addr_ref;
        this.glitch_type = glitch_type;
        this.outage_type = outage_type;
        this.description = description;
    }

    /**
     * Used by getMission, which sets the fields one by one; any field it does not set stays null,
     * and sheet_id stays 0.
     */
    public Mission() {
    }
}
