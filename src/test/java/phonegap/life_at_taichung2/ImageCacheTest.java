/*
 * Checks the image cache. A photo URL is downloaded once, written to cachedImages under a
 * 32-character name recorded in the image_cache table, and shown. Later requests read it from
 * there, all views waiting on one URL get it, and a failed download goes back to the waiting
 * queue.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	private static final String PHOTO = "http://city-portal.example/images/tour_1.png";

	/**
	 * Counts image_cache rows whose url column equals url.
	 */
	private static long cacheRows(String url) {
		return DatabaseUtils.queryNumEntries(Global.dbHelper.getDB(), "image_cache", "url = ?", new String[] { url });
	}

	/** The downloaded photos are 64 px wide; the placeholder logo is 100. */
	private static int shownWidth(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void aRowPhotoIsDownloadedIntoTheCacheAndShownThenReadFromIt() {
		HomeActivity home = startHome();
		LPGeneralActivity tour = tapAndOpen(home, home.findViewById(R.id.btnCityTour));
		URLImageView photo = row(tour, 0).findViewById(R.id.photoView);
		// Waits for both the cache row and the shown bitmap, since the table write and the view
		// update finish apart.
		waitFor(() -> cacheRows(PHOTO) == 1 && shownWidth(photo) == 64);
		String file = DatabaseUtils.stringForQuery(Global.dbHelper.getDB(),
				"select local_file_name from image_cache where url = ?", new String[] { PHOTO });
		// The stored file name is 32 characters, unrelated to the URL's length.
		assertEquals(32, file.length());
		assertTrue(new File(Global.storagePath, "cachedImages/" + file).isFile());

		// A new view given the same URL shows the 64 px bitmap at once, without waitFor, so it was
		// read from the cache.
		URLImageView later = new URLImageView(home);
		later.loadImageFromURL(PHOTO);
		assertEquals(64, shownWidth(later));
	}

	@Test
	public void everyWaitingViewGetsTheOneDownloadAndAFailedOneIsQueuedAgain() {
		HomeActivity home = startHome();
		String url = "http://city-portal.example/images/tour_3.png";
		// a list row and a page read the same address apart
		URLImageView row = new URLImageView(home), page = new URLImageView(home);
		row.loadImageFromURL(url);
		// new String gives a distinct object with equal text, so the two requests can only meet by
		// value; one cache row afterwards shows they shared one download.
		page.loadImageFromURL(new String(url));
		// Until that download ends, the second view shows the 100 px placeholder.
		assertEquals(100, shownWidth(page));
		waitFor(() -> shownWidth(row) == 64 && shownWidth(page) == 64);
		assertEquals(1, cacheRows(url));

		String missing = "http://city-portal.example/images/missing.png";
		new URLImageView(home).loadImageFromURL(missing);
		// The failed download is logged under the tag "Error: ".
		waitFor(() -> ShadowLog.getLogsForTag("Error: ").size() > 0);
		idle();
		CacheManager cache = Global.getCacheManager();
		// it waits for a later request instead of being fetched again at once
		assertTrue(cache.waitingTasks.contains(missing));
		assertFalse(cache.downloadingTasks.containsKey(missing));
		// The failure leaves no cache row behind.
		assertEquals(0, cacheRows(missing));
	}
}
