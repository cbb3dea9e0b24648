/*
 * Shows an AdMob banner in its own application window over the activity, with a close button, and
 * reloads the ad on a timer. intiBannerAd reads the id and timings from JoyAdProperty and builds
 * the window parameters and close button. initUi then adds the ad view to the window and starts a
 * looper thread whose handler makes the requests. showBannerAd acts only after a complete init; it
 * starts a view thread that, while mbShow holds, sends that handler a message every mIntervalTime,
 * and the handler posts loadAd to the UI thread. Closing hides the banner and stops the loop, and
 * after mReviewTime it shows again.
 */
package com.garsario.adunion.bannerads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.ErrorCode;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.garsario.adunion.JoyBannerAdPosition;
import com.garsario.adunion.mix.JoyAdProperty;
import com.garsario.adunion.mix.JoyAdUtils;

public class JoyBannerAdAdmob extends JoyBannerAdAdapter {
	private String mAdmobId = null;
	/**
	 * Milliseconds between ad requests while the banner is shown.
	 */
	private int mIntervalTime = 30 * 1000;
	/**
	 * Milliseconds the banner stays hidden after the close button is pressed.
	 */
	private int mReviewTime = 30 * 1000;
	
	/**
	 * Set only when init ends without an exception; until then showBannerAd does nothing.
	 */
	private boolean mInitComplete = false;
	private String TAG = "JoyBannerAdAdmob";
	
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams wmParams = null;
	
	private Activity mActivity = null;
	private AdView adView = null;
	private ImageButton closeBtn = null;
	
	private Thread mViewThread = null;
	/**
	 * Loop flag of the view thread; clearing it ends the loop when the current sleep finishes,
	 * with no further request.
	 */
	private boolean mbShow = false;
	JoyBannerAdPosition mPosition = JoyBannerAdPosition.POS_LEFT_TOP;
	
	@Override
	public void intiBannerAd(Activity act, JoyBannerAdPosition pos){
		mPosition = pos;
		
		mActivity = act;
		if(mActivity == null){
			Log.e(TAG, "intiBannerAd activity empty!");
		}else{
			try {
				mAdmobId = JoyAdProperty.get("admob_id");
				
				// A missing or blank id skips all setup, so mInitComplete stays false.
				if(mAdmobId != null && !mAdmobId.trim().equals("")){
					String admobInterval = JoyAdProperty.get("admob_interval");
					if(admobInterval != null && !admobInterval.trim().equals("")){
						int tmpInt = Integer.parseInt(admobInterval);
						// Only values above the current 30000 ms are taken: 60000 gives one
						// request a minute, while 20000 or 0 leaves 30000.
						if(tmpInt > 0 && tmpInt > mIntervalTime){
							mIntervalTime = tmpInt;
						}
					}
					String admobReview = JoyAdProperty.get("admob_Review");
					if(admobReview != null && !admobReview.trim().equals("")){
						int tmpInt = Integer.parseInt(admobReview);
						// The same raise-only rule applies to the hidden time after closing.
						if(tmpInt > 0 && tmpInt > mReviewTime){
							mReviewTime = tmpInt;
						}
					}
					
					windowManager = (WindowManager) mActivity
							.getSystemService(Context.WINDOW_SERVICE);
					// Parameters for an application-level window that wraps the ad; being not
					// focusable, it leaves key input with the activity.
					wmParams = new WindowManager.LayoutParams();
					wmParams.type = LayoutParams.TYPE_APPLICATION;
					wmParams.format = PixelFormat.RGBA_8888;
					wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
					wmParams.width = LayoutParams.WRAP_CONTENT;
					wmParams.height = LayoutParams.WRAP_CONTENT;
					
					closeBtn = new ImageButton(mActivity);
					closeBtn.setBackgroundDrawable(JoyAdUtils.GetPicFromFile(mActivity, "close.png"));
					closeBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hiding and clearing mbShow stops the request loop; the review timer
							// later shows the banner again and restarts the loop.
							setShow(false);
							StartReviewTimer();
						}
					});
					// Hidden until the first ad arrives, when onReceiveAd shows it.
					closeBtn.setVisibility(View.GONE);
					
					// initUi needs closeBtn, windowManager and wmParams already built.
					initUi();
					
					mInitComplete = true;
				}else{
					Log.e(TAG, "Invalided admob id!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showBannerAd() {
		if(mInitComplete){
			RealShow();
		}
	}
	
	public void RealShow() {
		// A live view thread goes on by itself once mbShow is set again; a finished one (the
		// banner was closed) is started anew.
		if (mViewThread == null || !mViewThread.isAlive()) {
			setShow(true);
			mViewThread = new Thread() {
				public void run() {
					try {
						// One request each mIntervalTime while the banner is shown; the looper
						// thread's handler makes it.
						while (mbShow) {
							Message message = new Message();
							message.what = 1;
							// The looper thread sets mHandler a little after it starts.
							while (mHandler == null) sleep(10);
							mHandler.sendMessage(message);
							sleep(mIntervalTime);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mViewThread.start();
		}
	}

	@Override
	public void releaseBannerAd() {
		try {
			mbShow = false;
			// Quitting the looper ends LooperThread, and messages sent after that are no longer
			// handled.
			if (mHandler != null) mHandler.getLooper().quit();
			if (adView != null) {
				// Removed from the window before destroy, since initUi attached it there.
				windowManager.removeView(adView);
				adView.removeAllViewsInLayout();
				adView.destroy();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Visibility changes are posted to the UI thread, while mbShow changes at once so the view
	 * thread sees it.
	 */
	public synchronized void setShow(boolean ishow){
		if (ishow) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
				}
			});
		}
		mbShow = ishow;
	}
	
	private void initUi() {
		adView = new AdView(mActivity, AdSize.BANNER, mAdmobId);
		adView.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(Ad arg0) {
				closeBtn.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPresentScreen(Ad arg0) {
			}

			@Override
			public void onLeaveApplication(Ad arg0) {
			}

			@Override
			public void onFailedToReceiveAd(Ad arg0, ErrorCode arg1) {
			}

			@Override
			public void onDismissScreen(Ad arg0) {
			}
		});
		
		RelativeLayout.LayoutParams rlBtnCloseParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		
		// The close button takes the intrinsic size of its drawable.
		int width = closeBtn.getBackground().getIntrinsicWidth();
		int height = closeBtn.getBackground().getIntrinsicHeight();
		rlBtnCloseParams.width = width;
		rlBtnCloseParams.height = height;
		
		// Maps the requested position to window gravity; any other value stays top-left.
		int gravity = Gravity.TOP | Gravity.LEFT;
		switch (mPosition) {
		case POS_LEFT_TOP:
			gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case POS_MID_TOP:
			gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
			break;
		case POS_RIGHT_TOP:
			gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case POS_LEFT_MID:
			gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			break;
		case POS_MID_MID:
			gravity = Gravity.CENTER;
			break;
		case POS_MID_RIGHT:
			gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			break;
		case POS_LEFT_BOTTOM:
			gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case POS_MID_BOTTOM:
			gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		case POS_RIGHT_BOTTOM:
			gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		default:
			break;
		}

		int orientation = mActivity.getResources().getConfiguration().orientation;
		boolean isHorizontal = orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		// In landscape the button is placed by left margin alone. On an 800x480 display with a 40
		// px button, left gives 480-40=440, centre gives 400+240-40=600 and right gives
		// 800-40=760.
		if (isHorizontal) {
			int leftMargin = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? display.getHeight()
					- width : (((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) ? (display
					.getWidth()
					/ 2 + display.getHeight() / 2 - width)
					: (display.getWidth() - width));

			rlBtnCloseParams.leftMargin = leftMargin;
		} else {
			// In portrait the button is pinned to the top-right corner of the ad view.
			rlBtnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlBtnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		adView.addView(closeBtn, rlBtnCloseParams);

		wmParams.gravity = gravity;
		// The banner window is attached here at init, before anything has been shown.
		windowManager.addView(adView, wmParams);

		// 启动线程，更新广告数据
		new LooperThread().start();
	}
	
	public void StartReviewTimer(){
		// Ticks do nothing; only onFinish matters, after mReviewTime ms. It is created from the
		// button's click, so its callbacks run on the UI thread.
		CountDownTimer cd = new CountDownTimer(mReviewTime,1000){
			@Override
			public void onTick(long millisUntilFinished) {
				
			}

			@Override
			public void onFinish() {
				setShow(true);
				RealShow();
			}
			
		};
		cd.start();
	}
	
	@SuppressLint("HandlerLeak") 
	class LooperThread extends Thread {
		public void run() {
			Looper.prepare();
			// Created on this thread, so request runs here; the volatile mHandler lets the view
			// thread see it once set.
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Message 1 is the only one handled; the view thread sends it once per
					// interval.
					case 1:
						request();
						break;
					default:
						break;
					}
				}
			};
			Looper.loop();
		}
	}

	private volatile Handler mHandler = null;
	private void request() {
		// The ad view is a view, so it is driven from the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adView != null) {
					adView.loadAd(new AdRequest());
				}
			}
		});
	}	
}
