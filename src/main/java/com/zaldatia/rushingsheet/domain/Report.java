/*
 * Plain data holder for one row of the reports table. DBManager.addOrUpdateReports writes each
 * public field to the column of the same name, and getReport reads the fields back. sheet_id, the
 * owning sheet's _id, is the upsert key.
 */
package com.zaldatia.rushingsheet.domain;

public class Report {
    public int sheet_id;
    public String mission_accept_time;
    public String work_group;
    public String workers;
    public String glitch_type;
    public String voltage_level;
    public String glith_reason;
    public String arrival_time;
    public String done_time;
    public String records;
    public String is_accept_contact;
    public String is_reply_confirm;
    public String ps;
    public String skipper;
    public String members;
    public String tool;
    public String wire;

    /**
     * The argument named group is stored as work_group, which matches the column name. All
     * arguments after sheet_id are Strings, so their order must be checked by position.
     */
    public Report(int sheet_id, String mission_accept_time, String group, String workers, String glitch_type, String voltage_level, String glith_reason, String arrival_time, String done_time, String records, String is_accept_contact, String is_reply_confirm, String ps, String skipper, String members, String tool, String wire) {
        this.sheet_id = sheet_id;
        this.mission_accept_time = mission_accept_time;
        this.work_group = group;
        this.workers = workers;
        this.glitch_type = glitch_type;
        this.voltage_level = voltage_level;
        this.glith_reason = glith_reason;
        this.arrival_time = arrival_time;
        this.done_time = done_time;
        this.records = records;
        this.is_accept_contact = is_accept_contact;
        this.is_reply_confirm = is_reply_confirm;
        this.ps = ps;
        this.skipper = skipper;
        this.members = members;
        this.tool = tool;
        this.wire = wire;
    }

    /**
     * Used by getReport, which fills the fields individually; anything it does not set stays null.
     */
    public Report() {
    }
}
