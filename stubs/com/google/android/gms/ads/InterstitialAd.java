// Stand-in for the ads SDK, which is not served here: the type only.
package com.google.android.gms.ads;

public class InterstitialAd {
}
