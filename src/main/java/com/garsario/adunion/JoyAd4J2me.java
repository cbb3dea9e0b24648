/*
 * Keeps one lazily created holder for a JoyAd and its Activity, and forwards show, resume and
 * destroy calls to it. SetAdActivity creates the JoyAd once and runs its init on the UI thread;
 * ShowAd instead creates and inits it on the calling thread if needed.
 */
package com.garsario.adunion;

import android.app.Activity;

public class JoyAd4J2me {
	
	private static JoyAd4J2me mJoyAd4J2me = null;
	private JoyAd mAd = null;
	private Activity mAdAct = null;
	
	private void JoyAd4J2me(){
		
	}
	
	public void SetAdActivity(Activity act){
		mAdAct = act;
		if((mAd==null)&&(mAdAct!=null)){
			mAd = new JoyAd();
			mAdAct.runOnUiThread(new Runnable() {
				public void run() {
					mAd.initAd(mAdAct);
				}
			});
		}
	}
	
	public static JoyAd4J2me GetInstance(){
		if(mJoyAd4J2me==null){
			mJoyAd4J2me = new JoyAd4J2me();
		}
		return mJoyAd4J2me;
	}
	
	public void ShowAd(String ad){
		if(mJoyAd4J2me!=null){
			if((mAd==null)&&(mAdAct!=null)){
				mAd = new JoyAd();
				mAd.initAd(mAdAct);
			}
			if(mAd!=null){
				mAd.showAd(ad);
			}
		}
	}
	
	public void ResumeAd(){
		if((mJoyAd4J2me!=null)&&(mAd!=null)){
			mAd.resumeAd(mAdAct);
		}
	}
	
	public void DestroyAd(){
		if((mJoyAd4J2me!=null)&&(mAd!=null)){
			mAd.destroyAd();
		}
	}
}
