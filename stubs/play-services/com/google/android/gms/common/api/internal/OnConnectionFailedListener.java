// Stand-in for Google Play services' api.internal.OnConnectionFailedListener: told when a GoogleApiClient fails to connect.
package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.ConnectionResult;

public interface OnConnectionFailedListener {
    void onConnectionFailed(ConnectionResult result);
}
