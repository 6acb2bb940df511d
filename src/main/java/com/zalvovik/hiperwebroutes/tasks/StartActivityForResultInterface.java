/*
 * Declares two callbacks for a host screen: one to start an activity for a result with a request
 * code, and one to receive an asset's code, equipment id, coordinates and condition list.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.content.Intent;

public interface StartActivityForResultInterface {
    void myStartActivityForResult(Intent intent, int requestCode);
    void myDataInterface(String asset_code, String equipment_id, String latitude, String longitude, String conditions_list);
}
