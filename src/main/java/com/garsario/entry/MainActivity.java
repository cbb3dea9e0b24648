/*
 * Test screen that wires eight buttons to one click handler. The button with id random asks
 * AdunionSample for the ads registered under "gameexit", and every other button asks for a banner
 * in the right-bottom corner. The banner is torn down in onDestroy, and a Back press ends the
 * whole process.
 */
package com.garsario.entry;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.bf.game.R;
import com.garsario.adunion.JoyBannerAdPosition;

public class MainActivity extends Activity implements View.OnClickListener {
	// 推出Activity并关闭软件.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// System.exit stops the process at once, so lifecycle callbacks such as onDestroy do not
		// run after a Back press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			System.exit(0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AdunionSample.GetInstance(this).DestroyBanner();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The layout comes from com.bf.game.R but the ids come from com.garsario.suckad2.R. If an
		// id is absent from the inflated layout, findViewById returns null and the
		// setOnClickListener call after it throws.
		Button AdcolonyBtn = (Button) findViewById(com.garsario.suckad2.R.id.Adcolony);
		AdcolonyBtn.setOnClickListener(this);

		Button AirpushBtn = (Button) findViewById(com.garsario.suckad2.R.id.Airpush);
		AirpushBtn.setOnClickListener(this);

		Button ChartboostBtn = (Button) findViewById(com.garsario.suckad2.R.id.Chartboost);
		ChartboostBtn.setOnClickListener(this);

		Button FlurryAgentBtn = (Button) findViewById(com.garsario.suckad2.R.id.FlurryAgent);
		FlurryAgentBtn.setOnClickListener(this);

		Button MmediaBtn = (Button) findViewById(com.garsario.suckad2.R.id.Mmedia);
		MmediaBtn.setOnClickListener(this);

		Button MobclixBtn = (Button) findViewById(com.garsario.suckad2.R.id.Mobclix);
		MobclixBtn.setOnClickListener(this);

		Button PlayhavenBtn = (Button) findViewById(com.garsario.suckad2.R.id.Playhaven);
		PlayhavenBtn.setOnClickListener(this);

		Button randomBtn = (Button) findViewById(com.garsario.suckad2.R.id.random);
		randomBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Case labels need compile-time constants, which com.garsario.suckad2.R.id provides as
		// static final ints.
		case com.garsario.suckad2.R.id.random:
			AdunionSample.GetInstance(this).ShowAds("gameexit");
			break;
		// Reached by all seven buttons other than random, so each of them requests the same
		// banner.
		default:
			AdunionSample.GetInstance(this).ShowBannerAd(
					JoyBannerAdPosition.POS_RIGHT_BOTTOM);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
