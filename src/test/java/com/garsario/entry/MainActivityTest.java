/*
 * Drives MainActivity through Robolectric. The first test clicks every network button and expects
 * together one AdMob request and one bottom-right banner. Its close button must hide it, it must
 * return after 31 seconds without a new request, and it must be removed on destroy. The second
 * test clicks random and waits for exactly one AdColony or Mobclix show.
 */
package com.garsario.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.bf.game.R;
import com.garsario.adunion.Waits;
import com.google.ads.AdView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The seven network buttons, all clicked in turn, so the single banner asserted below holds
	 * across every one of them.
	 */
	private static final int[] NETWORK_BUTTONS = { R.id.Playhaven, R.id.Chartboost, R.id.FlurryAgent,
			R.id.Mobclix, R.id.Airpush, R.id.Adcolony, R.id.Mmedia };

	@Test
	public void networkButtonsShowOneBannerBottomRightThatClosesReturnsAndGoes() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The PopupMenu is used only to obtain a Menu for onCreateOptionsMenu to fill.
		Menu menu = new PopupMenu(activity, activity.findViewById(R.id.textView1)).getMenu();
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.menu_settings));

		for (int id : NETWORK_BUTTONS) {
			activity.findViewById(id).performClick();
		}
		Waits.until("the ad request", () -> Waits.logged("AdMob ad request") == 1);
		List<AdView> banners = Waits.banners(activity);
		assertEquals(1, banners.size());
		AdView banner = banners.get(0);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, ((WindowManager.LayoutParams) banner.getLayoutParams()).gravity);
		ImageButton close = Waits.closeButton(banner);
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		// Runs whatever is queued on the main looper, so a hide posted from the click has happened
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
		// Moves the main looper's clock on 31 seconds, running delayed tasks due by then. The
		// banner must be visible again while the request count stays 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(1, Waits.logged("AdMob ad request"));

		// Runs the teardown callbacks, after which the banner must no longer be attached to the
		// activity.
		controller.pause().stop().destroy();
		assertFalse(Waits.banners(activity).contains(banner));
	}

	@Test
	public void randomShowsTheGameExitAdAfterTheInitChain() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.random).performClick();
		Waits.until("the gameexit ad", () -> Waits.logged("AdColony ad shown") + Waits.logged("Mobclix ad shown") == 1);
		// Exactly one "type :maxtype" line must have been logged by the time the ad shows.
		assertEquals(1, Waits.logged("type :maxtype"));
	}
}
