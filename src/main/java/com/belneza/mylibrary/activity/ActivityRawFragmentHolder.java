/*
 * Activity that inflates either a layout chosen through setMyContent or a default fragment-holder
 * layout, then binds the base views.
 */
package com.belneza.mylibrary.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belneza.mylibrary.R;

public class ActivityRawFragmentHolder extends ActivityBase {

    /**
     * -1 means no custom layout is set.
     */
    private int myContent = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setMyContent takes effect only if called before this runs, for example by a subclass
        // before it calls super.onCreate.
        if (myContent != -1) {
            setContentView(myContent);
        } else {
            setContentView(R.layout.activity_raw_fragment_holder);
        }
        initBaseViews();
    }

    public void setMyContent(int contentView) {
        myContent = contentView;
    }
}
