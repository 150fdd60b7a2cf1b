// Stand-in for Play services' GoogleApiClient (play-services-base): the app only names the type.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
