/*
 * Touch handling for CoreService's floating window. A drag moves the window, and a long press
 * hides it. On release after a drag, the window either snaps back or a fling is handed to
 * CoreService's refreshHandler as message 3. It reads and writes CoreService's fields directly,
 * including tableLayoutParams, tableLayout, floatingMovePosition, screenAdShowing and tableShow.
 * Moves and releases are ignored while GlobalConfig.isFolatingMenuShow is true. onTouch returns
 * whether a drag happened, so a plain tap is not consumed.
 */
package com.example.servicejar;

import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

final class FloatingTouchListener implements View.OnTouchListener {
	private CoreService coreService;

	/** Touch监听判断标识 */
	private float[] downRawPosition;
	/**
	 * The window position and the raw touch position taken at ACTION_DOWN, used to measure the
	 * drag distance and to put the window back after a short drag.
	 */
	private int[] downWindowPosition;
	/**
	 * Event time of ACTION_DOWN in milliseconds; the 1200 ms long-press check counts from it.
	 */
	private Long downTime;
	/**
	 * Set once a move goes past floatingMoveDistance, and reset on each ACTION_DOWN.
	 */
	private boolean dragging;
	/**
	 * Obtained on the first event, recycled after a fling and obtained again on the next touch.
	 */
	private VelocityTracker velocityTracker;

	FloatingTouchListener(CoreService coreService) {
		this.coreService = coreService;
		downRawPosition = new float[] { 0f, 0f };
		downWindowPosition = new int[2];
		downTime = 0L;
		dragging = false;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		if (velocityTracker == null) {
			// 创建VelocityTracker对象
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);// 把滑动事件加入到VelocityTracker 类实例中
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			coreService.screenAdShowing = false;
			dragging = false;
			// Removes pending refreshHandler messages 1 and 3, so a fling queued by an earlier
			// release does not keep running under the finger.
			coreService.refreshHandler.removeMessages(1);
			coreService.refreshHandler.removeMessages(3);

			downWindowPosition[0] = coreService.tableLayoutParams.x;
			downWindowPosition[1] = coreService.tableLayoutParams.y;
			downRawPosition[0] = event.getRawX();
			downRawPosition[1] = event.getRawY();
			downTime = event.getEventTime();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (!GlobalConfig.isFolatingMenuShow) {// 菜单未展开
				coreService.screenAdShowing = true;
				if (Math.abs(event.getRawX() - downRawPosition[0]) > coreService.floatingMoveDistance
						|| Math.abs(event.getRawY() - downRawPosition[1]) > coreService.floatingMoveDistance) {
					/** 拖动手势 */
					coreService.tableLayoutParams.x = (int) event.getRawX() - coreService.floatingView.getWidth();
					coreService.tableLayoutParams.y = (int) event.getRawY() - coreService.floatingView.getHeight();
					coreService.windowManager.updateViewLayout(coreService.tableLayout, coreService.tableLayoutParams);
					dragging = true;
				} else {
					if (!dragging) {
						// The long press is checked only when a move event arrives inside the
						// threshold. After 1200 ms the table is hidden and the event consumed.
						if (event.getEventTime() - downTime > 1200) {
							/** 长按人物隐藏菜单 */
							coreService.tableLayout.setVisibility(View.GONE);
							coreService.tableShow = false;
							dragging = false;
							return true;
						}
					}
				}

			}
			break;
		}
		case MotionEvent.ACTION_UP: {
			if (!GlobalConfig.isFolatingMenuShow) {
				// A tap with no drag returns false, so the view's click listener still runs.
				if (!dragging) {
					return false;
				}

				// The drag ended near its start point, so the window goes back to where it was at
				// ACTION_DOWN.
				if (Math.abs(event.getRawX() - downRawPosition[0]) < coreService.floatingMoveDistance
						&& Math.abs(event.getRawY() - downRawPosition[1]) < coreService.floatingMoveDistance) {
					coreService.screenAdShowing = false;
					// 还原大视图位置
					coreService.tableLayoutParams.x = downWindowPosition[0];
					coreService.tableLayoutParams.y = downWindowPosition[1];
					coreService.windowManager.updateViewLayout(coreService.tableLayout,
							coreService.tableLayoutParams);

				} else {
					coreService.screenAdShowing = true;
					// （移动事件）设置速度的单位
					velocityTracker.computeCurrentVelocity(30, ViewConfiguration.getMaximumFlingVelocity());
					coreService.floatingMovePosition[0] = (int) Math.abs(velocityTracker.getXVelocity());
					coreService.floatingMovePosition[1] = (int) Math.abs(velocityTracker.getYVelocity());
					velocityTracker.clear();
					velocityTracker.recycle();
					velocityTracker = null;
					if (event.getRawX() < downRawPosition[0]) {// 向左移动
						// Each axis gets at least screenWidth / 30, for example 24 on a 720 px
						// wide screen; the vertical minimum also uses the width.
						if (coreService.floatingMovePosition[0] < coreService.screenWidth / 30) {
							// 视图最低移动速度保持屏幕宽度的30分之一
							coreService.floatingMovePosition[0] = coreService.screenWidth / 30;
						}
						coreService.floatingMovePosition[0] = -coreService.floatingMovePosition[0];
					} else {// 向右移动
						if (coreService.floatingMovePosition[0] < coreService.screenWidth / 30) {
							coreService.floatingMovePosition[0] = coreService.screenWidth / 30;
						}
					}

					if (event.getRawY() < downRawPosition[1]) {
						if (coreService.floatingMovePosition[1] < coreService.screenWidth / 30) {
							coreService.floatingMovePosition[1] = coreService.screenWidth / 30;
						}
						coreService.floatingMovePosition[1] = -coreService.floatingMovePosition[1];
					} else {
						if (coreService.floatingMovePosition[1] < coreService.screenWidth / 30) {
							coreService.floatingMovePosition[1] = coreService.screenWidth / 30;
						}
					}

					// Message 3 carries the release point in arg1 and arg2, and the signed speeds
					// are left in floatingMovePosition.
					Message enterMessage = coreService.refreshHandler.obtainMessage();
					enterMessage.what = 3;
					enterMessage.arg1 = (int) event.getRawX();
					enterMessage.arg2 = (int) event.getRawY();
					coreService.refreshHandler.sendMessage(enterMessage);
				}
			}
			break;
		}

		default:
			break;

		}
		// true after a drag consumes the event, and false leaves it to the view.
		return dragging;
	}

}
