package com.obnevel.paperrace2;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the race banner and an interstitial that SingleRace.mostraAd() shows at the end of the
 * race. isLoaded stays false until the interstitial has arrived.
 */
public class GestioneBanner {

    // Google's public test unit for interstitials
    static final String ID_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    public boolean isLoaded = false;
    public InterstitialAd mInterstitialAd;

    public GestioneBanner(AdView adView, Context context, SingleRace singleRace) {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        InterstitialAd.load(context, ID_INTERSTITIAL, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                isLoaded = true;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                mInterstitialAd = null;
                isLoaded = false;
            }
        });
    }
}
