package com.example.servicejar.screenad;

import android.view.View;

/**
 * Passes an ad tap to the caller's listener, if one was given, and then fades the overlay out.
 */
final class AdClickListener implements View.OnClickListener {
    
    private final View.OnClickListener listener;

    private ScreenAdView adView;

    AdClickListener(ScreenAdView adView, View.OnClickListener listener) {
        this.adView = adView;
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // A null listener is allowed, and then the tap only hides the overlay.
        if (listener != null)
            listener.onClick(v);
        adView.hide();
    }

}
