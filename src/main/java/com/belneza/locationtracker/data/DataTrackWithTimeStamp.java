/*
 * Same partner entry as DataTrack, but with time typed as Long so that readers can use it as epoch
 * milliseconds.
 */
package com.belneza.locationtracker.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class DataTrackWithTimeStamp {

    /**
     * Null when the node has no time. TracksViewHolder then skips the time text.
     */
    public Long time;
    public String partner_name;
    public String partner_uid;
    public String partner_photo_url;
    public String partner_gender;

    public DataTrackWithTimeStamp() {
        // Default constructor required for calls to DataSnapshot.getValue(DataTrackWithTimeStamp.class)
    }

    public DataTrackWithTimeStamp(String partner_name, String partner_uid,String partner_photo_url,String partner_gender, Long time) {
        this.time=time;
        this.partner_name=partner_name;
        this.partner_uid=partner_uid;
        this.partner_photo_url = partner_photo_url;
        this.partner_gender = partner_gender;
    }

    /**
     * Produces the same keys as the fields, so the node shape does not depend on whether the
     * object or its map is written.
     */
    @Exclude
    public Map<String, Object> toMap() {
        HashMap<String, Object> result = new HashMap<>();
        result.put("time", time);
        result.put("partner_name", partner_name);
        result.put("partner_uid", partner_uid);
        result.put("partner_photo_url",partner_photo_url);
        result.put("partner_gender",partner_gender);
        return result;
    }

}
