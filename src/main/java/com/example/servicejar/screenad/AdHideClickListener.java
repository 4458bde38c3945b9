package com.example.servicejar.screenad;

import android.view.View;

/**
 * Hides the overlay when its dimmed backdrop is tapped.
 */
final class AdHideClickListener implements View.OnClickListener {
    
    private ScreenAdView adView;
    
    AdHideClickListener(ScreenAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onClick(View v) {
        adView.hide();
    }

}
