// Stand-in for Google Play services' api.internal.ConnectionCallbacks: told when a GoogleApiClient connects or is suspended.
package com.google.android.gms.common.api.internal;

import android.os.Bundle;

public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
}
