/*
 * Checks the home screen's start. A splash image is shown first and replaced after two seconds by
 * the buttons, which are placed against the background picture. The start also leaves the bundled
 * database copied to storage and open, and builds the options menu.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startShowsSplashThenHomeButtonsWithTheBundledDatabaseOpen() {
		// setup runs create, start and resume; the splash is up and no button is in the view tree
		// yet.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNotNull(home.findViewById(R.id.imageView1));
		assertNull(home.findViewById(R.id.btnEvents));

		// Advancing the main looper two seconds lets the delayed switch from splash to buttons
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(home.findViewById(R.id.imageView1));
		View hotline = home.findViewById(R.id.btnHotline);
		assertTrue(hotline.isShown());
		// arrangeButtons placed it: its left margin is a share of the screen width
		assertTrue(hotline.getLeft() > 0 && hotline.getTop() > 0);
		// The database file sits in Global.storagePath as cacheData.db.
		assertTrue(new File(Global.storagePath, "cacheData.db").exists());
		assertTrue(Global.dbHelper.getDB().isOpen());
		// RoboMenu gives onCreateOptionsMenu a menu to inflate into without a real action bar.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}

	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void homeButtonsMoveWithTheBackgroundPictureOnAThreeByFourScreen() {
		HomeActivity home = TestSupport.startHome();
		View layout = home.findViewById(R.id.mainLayout);
		// the picture fills the height and stands at the right, leaving its margin on the left
		Drawable bg = home.getResources().getDrawable(R.drawable.home_bg);
		// The picture keeps its aspect ratio, so its drawn width is the layout height times its
		// width over its height. The rest of the layout width is its left margin, 40 px on this
		// screen.
		int bgLeft = layout.getWidth() - layout.getHeight() * bg.getIntrinsicWidth() / bg.getIntrinsicHeight();
		assertEquals(40, bgLeft);
		// margins are scaled by density / 1.33125
		assertTrue(home.findViewById(R.id.btnEvents).getLeft() >= bgLeft * UITool.density / 1.33125f);
	}
}
