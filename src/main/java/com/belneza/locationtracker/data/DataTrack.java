/*
 * Firebase model of a tracked partner entry. It is read through the no-arg constructor and public
 * fields, and written through toMap.
 */
package com.belneza.locationtracker.data;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys in the database that have no matching field are ignored on read instead of failing.
 */
@IgnoreExtraProperties
public class DataTrack {

    /**
     * Declared as Object, so any value Firebase can store fits here. DataTrackWithTimeStamp
     * narrows this field to Long.
     */
    public Object time;
    public String partner_name;
    public String partner_uid;
    public String partner_photo_url;
    public String partner_gender;

    public DataTrack() {
        // Default constructor required for calls to DataSnapshot.getValue(DataTrack.class)
    }

    public DataTrack(String partner_name, String partner_uid,String partner_photo_url,String partner_gender, Object time) {
        this.time=time;
        this.partner_name=partner_name;
        this.partner_uid=partner_uid;
        this.partner_photo_url = partner_photo_url;
        this.partner_gender = partner_gender;
    }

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
