package com.example.servicejar.screenad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.servicejar.DataConvertUtil;

/**
 * A full-screen overlay window that shows an ad image centered on a dimmed backdrop. Only the
 * Context constructor builds the image button, the window parameters and the fade animation, and
 * it adds the view to the window manager right away, hidden. The image must be set with
 * setAdImageBitmap before show() will make the overlay visible. Tapping the backdrop, pressing
 * back or tapping the ad calls hide(), which fades the button. AdHideAnimationListener then makes
 * the view GONE.
 */
public class ScreenAdView  extends RelativeLayout{
    public ImageButton mIvAd = null;
    
    private Bitmap adBitmap = null;
    
    public ScreenAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScreenAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScreenAdView(Context context) {
        super(context);
        
        // An alpha of 0x7d (125 of 255) gives black at about 49% opacity behind the ad.
        setBackgroundColor(Color.argb(0x7d, 0, 0, 0));
        mIvAd = new ImageButton(context);
        mIvAd.setBackgroundDrawable(null);
        mIvAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The ad box is 330 by 220 dp, converted to pixels for this device, with the image fitted
        // inside it.
        android.widget.RelativeLayout.LayoutParams params = new LayoutParams(DataConvertUtil.dip2px(context, 330),DataConvertUtil.dip2px(context, 220));
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        addView(mIvAd,params);
        
        // The view starts hidden, even though it is added to the window below. show() is what
        // makes it visible.
        setVisibility(View.GONE);
        setOnClickListener(new AdHideClickListener(this));
        
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        // TYPE_PHONE places this view in its own top-level window over other apps rather than
        // inside an activity layout. Adding a window of this type needs the system alert window
        // permission.
        windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowParams.gravity = Gravity.LEFT|Gravity.TOP;
        windowParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window's bounds go to the windows behind
        // it.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        
        Display defaultDisplay = wm.getDefaultDisplay();
        windowParams.width = defaultDisplay.getWidth();
        windowParams.height = defaultDisplay.getHeight();
        // The view is added here once. show() only updates its layout, and the owner must remove
        // it from the window manager, as TestActivity does in onDestroy.
        wm.addView(this, windowParams);

        // The fade goes from opacity 1 to 0 over 400 ms and is applied to the image button only.
        hideAnimation = new AlphaAnimation(1,0);
        hideAnimation.setDuration(400);
        hideAnimation.setAnimationListener(new AdHideAnimationListener(this));
    }
    
    /**
     * Field initializers run before the constructor body, so this null is already replaced by the
     * constructor's assignment above.
     */
    private WindowManager.LayoutParams windowParams = null;
    
    private Animation hideAnimation;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on key release. It hides the overlay and consumes the event, and any
        // other key goes to the normal dispatch.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            hide();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Written by AdHideAnimationListener, and read by hide() to ignore calls while a fade is
     * running.
     */
    boolean animating = false;

    public void hide() {
        // Does nothing when already hidden or mid-fade, so double taps don't restart the
        // animation.
        if (!animating && getVisibility() == View.VISIBLE)
            mIvAd.startAnimation(hideAnimation);
    }

    public void setAdImageBitmap(Bitmap bitmap) {
        // The bitmap is kept so show() can refuse to display an empty overlay.
        adBitmap = bitmap;
        mIvAd.setImageBitmap(bitmap);
    }

    public void setOnAdClickedListener(OnClickListener l) {
        // Any earlier listener on the button is replaced. The wrapper also hides the overlay after
        // the caller's listener runs.
        AdClickListener listener = new AdClickListener(this, l);
        mIvAd.setOnClickListener(listener);
    }

    public void show() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null)
            Log.w("ScreenAdView", "windowManager is null");
        else if (adBitmap == null)
            Log.w("ScreenAdView", "No image to show, pls setAdImageBitmap first");
        else {
            // The size is read again at each show, so the overlay matches the display's current
            // width and height, for example after a rotation.
            Display defaultDisplay = wm.getDefaultDisplay();
            windowParams.width = defaultDisplay.getWidth();
            windowParams.height = defaultDisplay.getHeight();
            wm.updateViewLayout(this, windowParams);
            setVisibility(View.VISIBLE);
        }
    }
    
}
