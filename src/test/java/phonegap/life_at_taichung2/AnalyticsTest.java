/*
 * Checks the reports the app sends to the analytics SDK by reading the log lines tagged
 * FlurryAgent. The home screen reports a session start and a timed view, and the city tour list
 * reports its view, session start, timed event end and session end, in that order.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * Collects the message of each FlurryAgent log line in the order it was logged, so index 0 is
	 * the first report.
	 */
	private static List<String> reports() {
		List<String> reports = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent"))
			reports.add(item.msg);
		return reports;
	}

	@Test
	public void sessionsAndViewsReachTheAnalyticsSdkInPairs() {
		HomeActivity home = startHome();
		assertEquals(List.of("onStartSession HomeActivity", "logEvent VIEW_Home timed"), reports());

		home.findViewById(R.id.btnCityTour).performClick();
		Robolectric.buildActivity(LPGeneralActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().pause().stop();
		// The first two reports come from the home screen, so the sublist from index 2 holds only
		// what the tap and the list page's start, pause and stop added.
		List<String> tour = reports().subList(2, reports().size());
		assertEquals(List.of("logEvent VIEW_CityTourList timed", "onStartSession LPGeneralActivity",
				"endTimedEvent VIEW_CityTourList", "onEndSession LPGeneralActivity"), tour);
	}
}
