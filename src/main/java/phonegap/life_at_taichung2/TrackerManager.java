/*
 * Wraps analytics calls with name prefixes: a screen becomes a timed event named VIEW_ plus its
 * name, ended by the leave call given the same name, while plain events get EVENT_.
 */
package phonegap.life_at_taichung2;

import com.flurry.android.FlurryAgent;

public class TrackerManager {
	
	public static final String flurryApplicationKey = "YOUR_FLURRY_API_KEY";
	
	public static void reportNavigatingViewName(String viewName) {
		FlurryAgent.logEvent("VIEW_" + viewName, true);
	}
	
	public static void reportLeaveViewName(String viewName) {
		FlurryAgent.endTimedEvent("VIEW_" + viewName);
	}
	
	public static void reportEvent(String eventName) {
		FlurryAgent.logEvent("EVENT_" + eventName);
	}

}
