/*
 * Wraps Google Mobile Ads calls for an Activity: initAdmob starts the SDK, loadBanner builds a
 * banner inside the activity's ad_view_container and sends a request, and the pause, resume and
 * destroy helpers pass lifecycle events on to that banner. These three helpers each ignore a null
 * AdView, so callers can pass a banner that was never created. loadBanner and getAdSize cast the
 * Context to Activity, so they must be given an Activity.
 */
package com.calretix.Pedometer;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdAdmob {
    private static InterstitialAd interstitialAd;


    private static final String ADMOB_AD_INSERT_UNIT_ID = "";
    static  String ADMOB_AD_NATIVE_UNIT_ID= "";
    private static final String LOG_TAG = "Interstitial==>>";

    public static void initAdmob(Context context) {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

    }
    /**
     * Precondition: the context is an Activity whose current layout contains ad_view_container.
     * The view is attached before its size is set and the request is sent, and the caller keeps
     * the returned AdView for the lifecycle helpers.
     */
    public static AdView loadBanner(Context context, String bannerId) {
        FrameLayout adContainerView = ((Activity) context).findViewById(R.id.ad_view_container);

        AdView adView = new AdView(context);
        adView.setAdUnitId(bannerId);
        adContainerView.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdSize(getAdSize(context));
        adView.loadAd(adRequest);


        return adView;
    }

    public static void adDestroy(AdView adView) {
        if (adView != null) {
            adView.destroy();
        }
    }

    public  static void adPause(AdView adView) {

        if (adView != null) {
            adView.pause();
            // Pausing also hides the banner, and adResume shows it again, so the two calls must
            // stay paired.
            adView.setVisibility(View.INVISIBLE);

        }
    }

    public static void adResume(AdView adView) {

        if (adView != null) {
            adView.resume();
            adView.setVisibility(View.VISIBLE);
        }
    }


    // Adaptive banner sized to the screen width in dp.
    public static AdSize getAdSize(Context context) {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp for the adaptive size. For example, 1080 pixels at density 2.625
        // gives 411.43, which the cast truncates to 411.
        int adWidth = (int) (widthPixels / density);


        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }


}
