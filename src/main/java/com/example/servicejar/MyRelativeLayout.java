/*
 * Turns back-key releases into a message on a caller-supplied Handler, ignoring repeats that come
 * within one second. Every other key event goes to the default dispatch.
 */
package com.example.servicejar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout  extends RelativeLayout {
	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Updated on every back release, even a suppressed one. Releases at 0, 800 and 1600 ms
	 * therefore send only the first message, because each gap is under 1000 ms.
	 */
	private long lastBackTime = 0; // just for 2 key backward quickly.

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			// 1秒内连续按返回键只处理一次
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastBackTime > 1000) {
				// setHandler must have been called first; the handler is null until then.
				handler.sendEmptyMessage(handlerWhat);
			}
			lastBackTime = currentTime;
		} else {
			// Back-key presses (ACTION_DOWN) also take this path; only the release is consumed.
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	private Handler handler;
	private int handlerWhat;

	public void setHandler(Handler handler, int handlerWhat) {
		this.handler = handler;
		this.handlerWhat = handlerWhat;
	}
}
