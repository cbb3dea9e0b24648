/*
 * Shows a single banner ad as its own window on top of the activity and keeps reloading it on a
 * timer. getInstance builds the one instance, and its constructor starts a looper thread and waits
 * for that thread's handler. show reads settings from the "suck.mob" asset, builds the ad view
 * with an optional close button, attaches it through WindowManager, and starts RealShow.
 * RealShow's thread posts message 1 every mIntervalReqTime ms, and the handler turns each message
 * into request, which loads an ad on the UI thread. Pressing close hides the ad and
 * StartReviewTimer brings it back later; destory or clearHandle tears everything down.
 */
package com.garsario.suckad2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.InputStream;
import java.util.Properties;

public class SuckAdmob {
    /**
     * Shared instance: set by the first getInstance call and reset to null by clearHandle.
     */
    private static SuckAdmob mInstanceAdmob = null;
    /**
     * Window settings built by initWindowManager, with gravity filled in later by initView before
     * the ad view is added.
     */
    WindowManager.LayoutParams wmParams;
    WindowManager wm;
    public Activity mContext;
    private AdView adView = null;
    private RelativeLayout rlAdView = null;
    private String mMobId = null;
    private String mMobClosePic = null;
    ImageButton ibClose = null;
    private String TAG = "SuckAdmob";
    /**
     * Position code from AdmobPos; initView maps it to a Gravity value.
     */
    private int mMobPos = 0;
    /**
     * Milliseconds to keep the ad hidden after the close button is pressed.
     */
    private int mReviewTime = DefaultParam.DEFAULT_REVIEW_TIME;
    /**
     * Milliseconds between ad reload requests while the ad is shown.
     */
    private int mIntervalReqTime = DefaultParam.DEFAULT_INTERVAL_REQ_TIME;
    /**
     * Compared against the exact string "true"; loadParam lowercases the configured value so that
     * "TRUE" also matches.
     */
    private String mHasClose = DefaultParam.DEFAULT_HAS_CLOSE;
    Thread _mViewThread = null;
    Thread _mTimerThread = null;
    /**
     * Shared with the view thread, which exits once it reads false. It is set by initView, SetShow
     * and destory.
     */
    private boolean mbShow = false;
    private Handler viewHandler = null;
    /**
     * Written by LooperThread and polled by the constructor from another thread; volatile makes
     * the write visible to the polling loop.
     */
    private volatile Handler mHandler = null;

    private SuckAdmob(Activity c) {
        Log.e(TAG, "SuckAdmob");
        this.mContext = c;
        try {
            // LooperThread assigns mHandler on its own thread; wait until it has, so RealShow can
            // send message 1.
            new LooperThread().start();
            while (this.mHandler == null) Thread.sleep(10L);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs only after the handler exists, so the instance is complete by the time getInstance
        // returns it.
        initWindowManager();
    }

    private void initWindowManager() {
        this.wm = (WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE);
        this.wmParams = new WindowManager.LayoutParams();
        this.wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        this.wmParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input still reaches the game.
        this.wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        this.wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Not synchronized. Once an instance exists, the Activity argument is ignored and the first
     * Activity stays in use until clearHandle.
     */
    public static SuckAdmob getInstance(Activity c) {
        if (mInstanceAdmob == null) {
            mInstanceAdmob = new SuckAdmob(c);
        }
        return mInstanceAdmob;
    }

    private void initView() {
        // Starts at 0x0 and is later sized to the close picture, so without a close button the
        // layout stays empty.
        RelativeLayout.LayoutParams rlAdParams = new RelativeLayout.LayoutParams(0, 0);
        if (this.mHasClose.equals("true")) {
            this.ibClose = new ImageButton(this.mContext);
            this.ibClose.setBackgroundDrawable(SuckUtils.GetPicFromAssert(this.mContext, this.mMobClosePic));
            this.ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SuckAdmob.this.SetShow(false);
                    // Hiding sets mbShow false, which also stops the reload loop; the timer
                    // restarts both after mReviewTime.
                    SuckAdmob.this.StartReviewTimer();
                }
            });
        }
        this.adView = new AdView(this.mContext, AdSize.BANNER, this.mMobId);
        // Every callback is empty, so failed loads are not retried early; the next reload waits
        // for the next tick.
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onReceiveAd(Ad arg0) {
            }

            @Override
            public void onPresentScreen(Ad arg0) {
            }

            @Override
            public void onLeaveApplication(Ad arg0) {
            }

            @Override
            public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
            }

            @Override
            public void onDismissScreen(Ad arg0) {
            }
        });
        // The display size is only used for the landscape margin below.
        Display display = this.mContext.getWindowManager().getDefaultDisplay();
        int wValue = 0;
        int hValue = 0;
        // the close button only exists when mob_has_close is "true"
        if (this.ibClose != null) {
            wValue = this.ibClose.getBackground().getIntrinsicWidth();
            hValue = this.ibClose.getBackground().getIntrinsicHeight();
        }
        int realGravity = 0;
        // Unknown positions fall back to top left.
        switch (this.mMobPos) {
            case AdmobPos.ADMOB_LEFT_TOP:
                realGravity = Gravity.TOP | Gravity.LEFT;
                break;
            case AdmobPos.ADMOB_MID_TOP:
                realGravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case AdmobPos.ADMOB_RIGHT_TOP:
                realGravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case AdmobPos.ADMOB_LEFT_MID:
                realGravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
                break;
            case AdmobPos.ADMOB_MID_MID:
                realGravity = Gravity.CENTER;
                break;
            case AdmobPos.ADMOB_RIGHT_MID:
                realGravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
                break;
            case AdmobPos.ADMOB_LEFT_BOTTOM:
                realGravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case AdmobPos.ADMOB_MID_BOTTOM:
                realGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            case AdmobPos.ADMOB_RIGHT_BOTTOM:
                realGravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            default:
                realGravity = Gravity.TOP | Gravity.LEFT;
                break;
        }
        rlAdParams.width = wValue;
        rlAdParams.height = hValue;
        int orientation = this.mContext.getResources().getConfiguration().orientation;
        boolean isVertical = orientation != Configuration.ORIENTATION_LANDSCAPE;
        if (!isVertical) {
            // In landscape the close button is offset from the left by a value derived from the
            // display. For a 1280x720 display with a 40 px picture: left gives 720-40=680, centre
            // gives 640+360-40=960, and right gives 1280-40=1240.
            int lMargin = (realGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT ? display.getHeight() - wValue : (realGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? (display.getWidth() / 2) + (display.getHeight() / 2) - wValue : display.getWidth() - wValue;
            rlAdParams.leftMargin = lMargin;
        } else {
            // In any orientation other than landscape, the close button is pinned to the top-right
            // of the ad view instead of using a margin.
            rlAdParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlAdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        if (this.mHasClose.equals("true")) {
            // Added inside the ad view, so it is hidden and removed together with the ad.
            this.adView.addView(this.ibClose, rlAdParams);
        }
        // The window's gravity places the whole ad window on screen; the margins above only place
        // the button inside it.
        this.wmParams.gravity = realGravity;
        this.wm.addView(this.adView, this.wmParams);
        // Set before show calls RealShow, so the reload loop passes its first check.
        this.mbShow = true;
    }

    private void request() {
        // The ad view is a view, so it is driven from the UI thread.
        this.mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (SuckAdmob.this.adView != null) {
                    SuckAdmob.this.adView.loadAd(new AdRequest());
                }
            }
        });
    }

    /**
     * Synchronized so that concurrent calls from the timer thread and the close button set the
     * flag one at a time. The flag changes immediately, while the visibility change is posted to
     * the UI thread.
     */
    public synchronized void SetShow(boolean ishow) {
        if (ishow) {
            this.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SuckAdmob.this.adView != null) {
                        SuckAdmob.this.adView.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            this.mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (SuckAdmob.this.adView != null) {
                        SuckAdmob.this.adView.setVisibility(View.GONE);
                    }
                }
            });
        }
        this.mbShow = ishow;
    }

    /**
     * Each pass posts message 1, which LooperThread's handler turns into an ad request; the thread
     * returns as soon as it finds mbShow false. A view thread still alive goes on by itself.
     */
    public void RealShow() {
        // At most one reload loop runs at a time; a second call while the loop is alive does
        // nothing.
        if (this._mViewThread != null && this._mViewThread.isAlive()) {
            return;
        }
        this._mViewThread = new Thread() {
            @Override
            public void run() {
                // The first request is sent immediately and then once per interval. With the 10000
                // ms default, requests go out at 0 s, 10 s and 20 s until mbShow is false.
                while (true) {
                    try {
                        if (!SuckAdmob.this.mbShow) {
                            return;
                        }
                        Message msg = new Message();
                        msg.what = 1;
                        SuckAdmob.this.mHandler.sendMessage(msg);
                        sleep(SuckAdmob.this.mIntervalReqTime);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
            }
        };
        this._mViewThread.start();
    }

    public void StartReviewTimer() {
        // Each call makes a new thread and overwrites the stored reference.
        this._mTimerThread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(SuckAdmob.this.mReviewTime);
                    // Showing must come before RealShow; with mbShow still false, the new loop
                    // would exit on its first check.
                    SuckAdmob.this.SetShow(true);
                    SuckAdmob.this.RealShow();
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        };
        this._mTimerThread.start();
    }

    public void show() {
        try {
            Log.e(this.TAG, "show");
            // loadParam returns true on both of its paths, so initView always runs. Failures
            // there, such as a missing picture, are caught and printed.
            if (loadParam()) {
                initView();
                RealShow();
            } else {
                Log.e(this.TAG, "load param failed!!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void destory() {
        try {
            // Cleared first so that the reload loop exits the next time it wakes. Quitting the
            // looper then stops the handler from turning queued messages into requests.
            this.mbShow = false;
            if (this.mHandler != null) this.mHandler.getLooper().quit();
            if (this.adView != null) {
                // The view is removed from the window before it is destroyed, because it was
                // attached with wm.addView.
                this.wm.removeView(this.adView);
                this.adView.removeAllViewsInLayout();
                this.adView.destroy();
            }
            this._mTimerThread = null;
            this._mViewThread = null;
            this.wm = null;
            this.adView = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the keys mob_id, mob_clos_pic, mob_pos, mob_re_view, mob_has_close and
     * mob_intreval_req_time. If any key is missing (getProperty returns null and trim throws) or a
     * number fails to parse, every field resets to DefaultParam, including fields that had already
     * been read successfully.
     */
    private boolean loadParam() {
        boolean isSuck = false;
        try {
            InputStream input = this.mContext.getAssets().open("suck.mob");
            Properties props = new Properties();
            props.load(input);
            input.close();
            this.mMobId = props.getProperty("mob_id").trim();
            this.mMobClosePic = props.getProperty("mob_clos_pic").trim();
            this.mMobPos = Integer.parseInt(props.getProperty("mob_pos"));
            this.mReviewTime = Integer.parseInt(props.getProperty("mob_re_view"));
            this.mHasClose = props.getProperty("mob_has_close").trim().toLowerCase();
            this.mIntervalReqTime = Integer.parseInt(props.getProperty("mob_intreval_req_time"));
            isSuck = true;
        } catch (Exception ex) {
            this.mMobClosePic = DefaultParam.DEFAULT_CLOSE_PIC;
            this.mMobId = DefaultParam.DEFAULT_ADMOB_ID;
            this.mMobPos = DefaultParam.DEFAULT_MOB_POS;
            this.mReviewTime = DefaultParam.DEFAULT_REVIEW_TIME;
            this.mHasClose = DefaultParam.DEFAULT_HAS_CLOSE;
            this.mIntervalReqTime = DefaultParam.DEFAULT_INTERVAL_REQ_TIME;
            ex.printStackTrace();
            isSuck = true;
        }
        return isSuck;
    }

    /**
     * Drops the instance so the next getInstance builds a fresh one with a new looper thread.
     */
    public static void clearHandle() {
        if (mInstanceAdmob != null) {
            mInstanceAdmob.destory();
        }
        mInstanceAdmob = null;
        System.gc();
    }

    /**
     * Owns the looper that receives message 1. The Handler is created after Looper.prepare so it
     * binds to this thread. Message 1 calls request, which itself hops to the UI thread; any other
     * message code is ignored.
     */
    class LooperThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            SuckAdmob.this.mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            SuckAdmob.this.request();
                            return;
                        default:
                            return;
                    }
                }
            };
            Looper.loop();
        }
    }

    /**
     * Fallback values used by loadParam. The times are in milliseconds, and position 1 is
     * ADMOB_MID_TOP.
     */
    public class DefaultParam {
        public static final String DEFAULT_ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
        public static final String DEFAULT_CLOSE_PIC = "suck_close.png";
        public static final String DEFAULT_HAS_CLOSE = "true";
        public static final int DEFAULT_INTERVAL_REQ_TIME = 10000;
        public static final int DEFAULT_MOB_POS = 1;
        public static final int DEFAULT_REVIEW_TIME = 10000;
    }

    /**
     * Codes for a 3x3 grid, computed as row*3+column with rows top to bottom and columns left to
     * right. For example, 5 is row 1, column 2, which is ADMOB_RIGHT_MID.
     */
    public class AdmobPos {
        public static final int ADMOB_LEFT_BOTTOM = 6;
        public static final int ADMOB_LEFT_MID = 3;
        public static final int ADMOB_LEFT_TOP = 0;
        public static final int ADMOB_MID_BOTTOM = 7;
        public static final int ADMOB_MID_MID = 4;
        public static final int ADMOB_MID_TOP = 1;
        public static final int ADMOB_RIGHT_BOTTOM = 8;
        public static final int ADMOB_RIGHT_MID = 5;
        public static final int ADMOB_RIGHT_TOP = 2;
    }
}
