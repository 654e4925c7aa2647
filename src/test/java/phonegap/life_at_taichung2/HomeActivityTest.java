package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void startShowsSplashThenHomeButtonsWithTheBundledDatabaseOpen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertNotNull(home.findViewById(R.id.imageView1));
		assertNull(home.findViewById(R.id.btnEvents));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(home.findViewById(R.id.imageView1));
		View hotline = home.findViewById(R.id.btnHotline);
		assertTrue(hotline.isShown());
		// arrangeButtons placed it: its left margin is a share of the screen width
		assertTrue(hotline.getLeft() > 0 && hotline.getTop() > 0);
		assertTrue(new File(Global.storagePath, "cacheData.db").exists());
		assertTrue(Global.dbHelper.getDB().isOpen());
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
	}
}
