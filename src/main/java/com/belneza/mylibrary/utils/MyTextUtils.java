/*
 * Provides emptiness checks on top of Android's TextUtils that accept null.
 */
package com.belneza.mylibrary.utils;

import android.text.TextUtils;

public class MyTextUtils {

    public static boolean isEmpty(CharSequence str) {
        if(str == null){
            return true;
        }else{
            return TextUtils.isEmpty(str);
        }

    }
    public static boolean isEmpty(String str) {
        // A null input keeps this initial true. After trimming, "null" in any case and a literal
        // pair of double quotes also count as empty, so "  NULL " gives true.
        boolean retVal = true;
        if(str != null){
            str = str.trim();
            if(str.equalsIgnoreCase("null")||str.equalsIgnoreCase("\"\"")||str.equalsIgnoreCase("")||str.equalsIgnoreCase(" ")){
                retVal = true;
            }else {
                retVal = TextUtils.isEmpty(str);
            }
        }
        return retVal;
    }
}
