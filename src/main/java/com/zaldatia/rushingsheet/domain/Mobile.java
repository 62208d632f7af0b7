/*
 * Device entry that DBManager.addOrUpdateMobile upserts into the mobiles table, keyed by
 * mobile_user_id.
 */
package com.zaldatia.rushingsheet.domain;

public class Mobile {
    public String channel_id;
    public String mobile_user_id;
    public String tag_name;
    public String type;

    /**
     * Takes the user id before the channel id, the reverse of the field order.
     */
    public Mobile(String mobile_user_id, String channel_id, String tag_name, String type) {
        this.channel_id = channel_id;
        this.mobile_user_id = mobile_user_id;
        this.tag_name = tag_name;
        this.type = type;
    }
}
