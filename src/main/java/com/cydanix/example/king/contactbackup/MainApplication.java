/*
 * Creates and starts loading an interstitial as soon as the process starts. A static accessor
 * exposes it, so any screen can check whether it is ready and show it.
 */
package com.cydanix.example.king.contactbackup;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Keeps the one interstitial ad the screens share, reloaded through LoadAds.
 */
public class MainApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static MainApplication instance;
    public InterstitialAd mInterstitialAd;
    public AdRequest ins_adRequest;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LoadAds();
    }

    /**
     * Each call builds a fresh ad object and request, which drops any earlier ad whether or not it
     * was shown.
     */
    public void LoadAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter_ad_unit_id));
        ins_adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(ins_adRequest);
    }

    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }

    /**
     * Shows the interstitial when one is loaded; false means nothing was shown.
     */
    public boolean requestNewInterstitial() {
        if (isLoaded()) {
            mInterstitialAd.show();
            return true;
        }
        return false;
    }
}
