package com.example.servicejar.screenad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.example.servicejar.CoreControl;
import com.google.android.gms.R;

/**
 * A manual test screen that builds the overlay with the bundled app icon and shows it at once. It
 * then starts CoreControl and begins toggling the screen orientation every five seconds through
 * OrientationHandler.
 */
public class TestActivity extends Activity {
    
    private ScreenAdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // An empty view is used as content, since the ad appears in its own overlay window.
        setContentView(new View(this));

        adView = new ScreenAdView(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        adView.setAdImageBitmap(bitmap);
        adView.show();
        
        
        CoreControl control = new CoreControl(getApplicationContext());
        control.start();
        // The first message, code 3, starts the repeating orientation toggle.
        handler.sendEmptyMessageDelayed(3, 5000);
    }

	/**
	 * This is created with the activity, before onCreate runs. OrientationHandler reposts through
	 * this same field.
	 */
	public Handler handler = new OrientationHandler(this);

    @Override
    protected void onDestroy() {
        // The overlay was added straight to the window manager, so it is removed here.
        getWindowManager().removeView(adView);
        super.onDestroy();
    }
    
}
