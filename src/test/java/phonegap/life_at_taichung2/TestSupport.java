package phonegap.life_at_taichung2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import stubserver.CityPortalServer;

/**
 * Drives the app as a user does: starts HomeActivity past its splash, taps, and opens each
 * activity that a tap started.
 */
class TestSupport {

	static HomeActivity startHome() {
		CityPortalServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return home;
	}

	/** Taps view, then creates and shows the activity that the tap started. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T tapAndOpen(Activity from, View view) {
		view.performClick();
		return (T) open(shadowOf(from).getNextStartedActivity());
	}

	static Activity open(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A bound row of the page's list, as the list shows it. */
	static View row(Activity page, int position) {
		ListView list = page.findViewById(R.id.mainListView);
		return list.getAdapter().getView(position, null, list);
	}

	/** The titles of the page's list rows, top to bottom. */
	static List<String> titles(Activity page) {
		Adapter adapter = ((ListView) page.findViewById(R.id.mainListView)).getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			titles.add(((ListItem) adapter.getItem(i)).title);
		return titles;
	}

	/** Lets background requests finish and their replies reach the main thread. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting");
	}
}
