// Stand-in for the ad service's AdError (the ad SDK is not served here).
package com.google.android.gms.ads;

public class AdError {
}
