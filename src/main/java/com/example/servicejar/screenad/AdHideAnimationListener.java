package com.example.servicejar.screenad;

import android.view.View;
import android.view.animation.Animation;

/**
 * Tracks the overlay's fade-out, so ScreenAdView.hide ignores calls while a fade is running and
 * removes the view from layout once it ends.
 */
final class AdHideAnimationListener implements
        Animation.AnimationListener {

    private ScreenAdView adView;

    AdHideAnimationListener(ScreenAdView adView) {
        this.adView = adView;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // The animation fades only the image button, so the whole overlay, backdrop included, is
        // hidden here.
        adView.setVisibility(View.GONE);
        adView.animating = false;
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Set at start so that repeated hide() calls during the 400 ms fade don't restart it.
        adView.animating = true;
    }

}
