/*
 * Checks the events list. Opening it refreshes the Events table from the feed, and the list shows
 * the events of the date in txtDate. The previous and next day buttons move that date by one day.
 * A date picked in the dialog fetches that day's events, and they replace the table's rows.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Opens the list, then waits until the Events table holds the feed's five rows, so the list
	 * assertions do not race the background save.
	 */
	private static LPGeneralActivity openEvents() {
		HomeActivity home = startHome();
		LPGeneralActivity events = tapAndOpen(home, home.findViewById(R.id.btnEvents));
		waitFor(() -> DatabaseUtils.queryNumEntries(Global.dbHelper.getDB(), "Events") == 5);
		return events;
	}

	@Test
	public void refreshSavesTheFeedAndListsTodaysEventsThatOpenTheirPage() {
		LPGeneralActivity events = openEvents();
		String today = LocalDate.now().toString();
		assertEquals(today, ((TextView) events.findViewById(R.id.txtDate)).getText().toString());
		// Today's three titles in list order; a title may carry Chinese text, as the first does.
		assertEquals(List.of("Taichung Park (臺中公園)", "Civic Square", "Tunghai University"), titles(events));

		CPGeneralActivity page = tapAndOpen(events, row(events, 1).findViewById(R.id.itemLayout));
		assertEquals("Civic Square", ((TextView) page.findViewById(R.id.cpTxtTitle)).getText().toString());
		// The highlight line joins the start and end dates with "~"; this event starts and ends
		// today.
		assertEquals(today + "~" + today, ((TextView) page.findViewById(R.id.cpTxtHighlight)).getText().toString());
		WebView web = page.findViewById(R.id.cpWebView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Open-air concert & food market."));
	}

	@Test
	public void dayButtonsAndDatePickerShowThatDaysEvents() {
		LPGeneralActivity events = openEvents();
		// One day back from today the middle title changes, while the first and last stay.
		events.findViewById(R.id.btnPrevDay).performClick();
		assertEquals(List.of("Taichung Park (臺中公園)", "National Taichung Theater", "Tunghai University"), titles(events));
		events.findViewById(R.id.btnNextDay).performClick();
		// Two steps forward from yesterday land on tomorrow.
		events.findViewById(R.id.btnNextDay).performClick();
		assertEquals(LocalDate.now().plusDays(1).toString(), ((TextView) events.findViewById(R.id.txtDate)).getText().toString());
		assertEquals(List.of("Taichung Park (臺中公園)", "National Museum of Natural Science", "Tunghai University"), titles(events));

		// a picked date asks the feed for that day only, which then replaces the table
		LocalDate day = LocalDate.now().plusDays(4);
		events.findViewById(R.id.txtDate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so the LocalDate month value is passed less one.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// One row afterwards shows the picked day's reply replaced the five saved rows instead of
		// adding to them.
		waitFor(() -> DatabaseUtils.queryNumEntries(Global.dbHelper.getDB(), "Events") == 1);
		assertEquals(day.toString(), ((TextView) events.findViewById(R.id.txtDate)).getText().toString());
		assertEquals(List.of("National Museum of Natural Science"), titles(events));
	}
}
