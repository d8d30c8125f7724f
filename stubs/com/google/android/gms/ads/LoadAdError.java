// Stand-in for the ad service's LoadAdError (the ad SDK is not served here).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
