/*
 * Holds one tracked-partner row's views and fills them from a DataTrackWithTimeStamp.
 */
package com.belneza.locationtracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.locationtracker.R;
import com.belneza.locationtracker.data.DataTrackWithTimeStamp;

public class TracksViewHolder extends RecyclerView.ViewHolder {

    public TextView textUserName,textTime;
    public ImageView imageUserPhoto;

    public TracksViewHolder(View itemView) {
        super(itemView);
        textUserName = (TextView) itemView.findViewById(R.id.text_user_name);
        textTime = (TextView) itemView.findViewById(R.id.text_time);
        imageUserPhoto=(ImageView)itemView.findViewById(R.id.image_user_photo);
    }

    /**
     * An empty or null name, gender or time leaves that view's current content untouched.
     */
    public void bindToLocationTransaction(DataTrackWithTimeStamp transaction) {
        if(!TextUtils.isEmpty(transaction.partner_name)) {
            textUserName.setText(transaction.partner_name);
        }
        if(!TextUtils.isEmpty(transaction.partner_gender)) {
            // Any non-empty gender other than "male" (compared ignoring case) shows the female
            // avatar.
            if (transaction.partner_gender.equalsIgnoreCase("male")) {
                imageUserPhoto.setImageResource(R.drawable.avatar_male);
            } else {
                imageUserPhoto.setImageResource(R.drawable.avatar_female);
            }
        }
        long now = System.currentTimeMillis();
        if(transaction.time !=null) {
            // Formats relative to now in whole minutes. For example, a time 3 minutes ago reads "3
            // minutes ago", and anything under a minute reads as the current minute.
            textTime.setText(DateUtils.getRelativeTimeSpanString(transaction.time,now, DateUtils.MINUTE_IN_MILLIS));
        }
    }
}
