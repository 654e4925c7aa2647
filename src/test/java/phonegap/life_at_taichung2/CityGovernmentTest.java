/*
 * Walks from the home screen's city government button into its two-row entry list and checks both
 * branches. One is the question list, whose numbered rows open an answer page; the other is the
 * office list, whose phone button starts a call.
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

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityGovernmentTest {

	/**
	 * Opens the entry list, confirms its two titles, then taps the row at position (0 for
	 * questions, 1 for offices) and returns the list page that tap starts; MapActivityTest reuses
	 * it.
	 */
	static LPGeneralActivity openEntryRow(int position) {
		HomeActivity home = startHome();
		LPGeneralActivity entry = tapAndOpen(home, home.findViewById(R.id.btnCityGov));
		assertEquals(List.of("How Do I?", "Where To Go?"), titles(entry));
		return tapAndOpen(entry, row(entry, position).findViewById(R.id.itemLayout));
	}

	@Test
	public void howDoINumbersItsQuestionsAndOpensTheAnswer() {
		LPGeneralActivity questions = openEntryRow(0);
		View third = row(questions, 2);
		// Rows are numbered from one, so the row at position 2 shows "3.".
		assertEquals("3.", ((TextView) third.findViewById(R.id.txtNum)).getText().toString());

		CPGeneralActivity answer = tapAndOpen(questions, third.findViewById(R.id.itemLayout));
		assertEquals("How do I report a broken street light?", ((TextView) answer.findViewById(R.id.cpTxtTitle)).getText().toString());
		String html = shadowOf((WebView) answer.findViewById(R.id.cpWebView)).getLastLoadDataWithBaseURL().data;
		// The answer page's HTML puts the update date paragraph directly before the answer text.
		assertTrue(html.contains("Last Update:2013-03-11</p><p>Call the 1999 hotline"));
	}

	@Test
	public void whereToGoCallsTheOfficeNumber() {
		LPGeneralActivity offices = openEntryRow(1);
		View cityHall = row(offices, 0);
		TextView tel = cityHall.findViewById(R.id.btnTel);
		assertEquals("04-2228-9111#11501", tel.getText().toString());
		tel.performClick();
		Intent call = shadowOf(offices).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The shown "04-2228-9111#11501" becomes a dial string with the dashes dropped and the "#"
		// extension turned into a comma pause, giving tel:0422289111,11501.
		assertEquals("tel:0422289111,11501", call.getDataString());
	}
}
