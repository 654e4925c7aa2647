/*
 * Checks the hotline page opened from the home screen: its title and body text, a highlight line
 * taking no space, and a call button that starts a call to 1999.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HotlineTest {

	@Test
	public void hotlinePageShowsItsTextAndCalls1999() {
		HomeActivity home = startHome();
		CPGeneralActivity page = tapAndOpen(home, home.findViewById(R.id.btnHotline));
		assertEquals("Dial 1999 to solve all your problems", ((TextView) page.findViewById(R.id.cpTxtTitle)).getText().toString());
		// The highlight view is GONE, not merely blank, on this page.
		assertEquals(View.GONE, page.findViewById(R.id.cpTxtHighlight).getVisibility());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.cpWebView)).getLastLoadDataWithBaseURL().data
				.contains("one easy-to-remember number--1999.<br/><br/>"));

		View call = page.findViewById(R.id.cpImgBtn);
		assertTrue(call.isShown());
		call.performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		// The button places the call directly with ACTION_CALL rather than opening the dialer.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:1999", dial.getDataString());
	}
}
