/*
 * Only stores the Context passed to its constructor.
 */
package com.zalvovik.hiperwebroutes.utils;

import android.content.Context;

public class Helper {
    Context context;

    public Helper(Context context) {
        this.context = context;
    }
}
