// Stand-in for Google Play services' ConnectionResult: only the type the app's
// GoogleApiClient.OnConnectionFailedListener implementations take. The stand-in client never fails.
package com.google.android.gms.common;

public final class ConnectionResult {
}
