/*
 * Robolectric tests that walk the transport screens as a user would, against the local city portal
 * server that startHome starts. Each test opens a fresh home screen, taps Transport and opens rows
 * of the entry list. For train searches it picks stations in alert dialogs, and sometimes a time.
 * It then waits for the background reply before comparing the rows it gets with the train and bus
 * data the server serves.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TransportTest {

	/**
	 * Each call builds a new HomeActivity, idled two seconds past its splash, so tests share no
	 * screen state. On the entry page, rows 0, 1 and 2 are THSR, TRA and bus.
	 */
	private static LPGeneralActivity openEntry() {
		HomeActivity home = startHome();
		return tapAndOpen(home, home.findViewById(R.id.btnTrans));
	}

	private static <T extends Activity> T openRow(LPGeneralActivity list, int position) {
		// The row view is built through the adapter and its itemLayout child is clicked. T is cast
		// unchecked, so a wrong expected type fails only where the caller uses the result.
		return tapAndOpen(list, row(list, position).findViewById(R.id.itemLayout));
	}

	/** Picks the station at index in the dialog that the station button opens. */
	private static void pickStation(Activity form, int buttonId, int index) {
		form.findViewById(buttonId).performClick();
		// The latest alert dialog is taken, so the button click must have opened exactly one.
		// idle() runs the posted main-thread work, so the button shows the chosen station before
		// callers read it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The result rows once the train reply is bound: id, departure, arrival, duration. */
	private static List<String> trainRows(LPGeneralActivity result) {
		ListView list = result.findViewById(R.id.mainListView);
		// The train adapter is set only after the background request replies. Polling up to 200
		// times, 50 ms apart, keeps the earlier adapter from being read.
		waitFor(() -> list.getAdapter() instanceof TrainListItemAdapter);
		Adapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			TrainListItem t = (TrainListItem) adapter.getItem(i);
			// Item 0 is the heading row. Because the fields are joined by single spaces, it reads
			// "Train I.D. Dept. Time Arrv. Time Duration", and TRA ids keep their leading space.
			rows.add(t.trainId + " " + t.departureTime + " " + t.arrivalTime + " " + t.duration);
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void entryRowsOpenTheThsrTraAndBusScreens() {
		LPGeneralActivity entry = openEntry();
		assertEquals("THSR Timetable", text(row(entry, 0), R.id.txtTitle));
		assertTrue(openRow(entry, 0) instanceof THSRQueryActivity);
		assertTrue(openRow(entry, 1) instanceof TRAQueryActivity);
		LPGeneralActivity bus = openRow(entry, 2);
		assertEquals("Taichung Station->Tunghai University", text(row(bus, 0), R.id.txtSubtitle));
	}

	@Test
	public void thsrSearchListsTheTrainsBetweenThePickedStations() {
		THSRQueryActivity form = openRow(openEntry(), 0);
		pickStation(form, R.id.btnTHSRFrom, 0);
		pickStation(form, R.id.btnTHSRTo, 7);
		assertEquals("Zuoying", ((TextView) form.findViewById(R.id.btnTHSRTo)).getText().toString());
		form.findViewById(R.id.btnTHSRTime).performClick();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The search departs from 09:30, so the first train, 609, leaves 09:30 and arrives 11:06.
		// The server gives that as 96 minutes, shown as "1:36".
		time.updateTime(9, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		LPGeneralActivity result = tapAndOpen(form, form.findViewById(R.id.btnTHSRSearch));
		assertEquals(List.of("Train I.D. Dept. Time Arrv. Time Duration", "609 09:30 11:06 1:36",
				"1521 12:00 14:00 2:00", "661 18:30 20:06 1:36", "1551 20:00 22:00 2:00"), trainRows(result));
	}

	@Test
	public void thsrAndTraRefuseTheSameStationAtBothEnds() {
		LPGeneralActivity entry = openEntry();
		THSRQueryActivity thsr = openRow(entry, 0);
		// Only To is set, at index 4. The refusal therefore relies on the From button's default
		// being that same station.
		pickStation(thsr, R.id.btnTHSRTo, 4);
		thsr.findViewById(R.id.btnTHSRSearch).performClick();
		assertEquals("The departure station and the destination station are the same.", ShadowToast.getTextOfLatestToast());
		// Since no activity was started, the refusal happens before any navigation.
		assertNull(shadowOf(thsr).getNextStartedActivity());

		TRAQueryActivity tra = openRow(entry, 1);
		// To zone Middle falls back to its main station, Taichung, the From station
		((RadioButton) tra.findViewById(R.id.rgpTRAToZone).findViewById(R.id.optTRAZoneMiddle)).performClick();
		assertEquals("Taichung", ((TextView) tra.findViewById(R.id.btnTRATo)).getText().toString());
		// Clearing the THSR toast means the next assert can pass only if the TRA search shows its
		// own toast.
		ShadowToast.reset();
		tra.findViewById(R.id.btnTRASearch).performClick();
		assertEquals("The departure station and the destination station are the same.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void traSearchListsTrainsColouredByClass() {
		TRAQueryActivity form = openRow(openEntry(), 1);
		// the From zone is Middle: Baishatun, Changhua, ...
		pickStation(form, R.id.btnTRAFrom, 1);
		assertEquals("Changhua", ((TextView) form.findViewById(R.id.btnTRAFrom)).getText().toString());

		LPGeneralActivity result = tapAndOpen(form, form.findViewById(R.id.btnTRASearch));
		assertEquals(List.of("Train I.D. Dept. Time Arrv. Time Duration", " 104 08:35 11:20 2:45",
				" 512 11:33 14:51 3:18", " 126 15:25 18:10 2:45"), trainRows(result));
		ListView list = result.findViewById(R.id.mainListView);
		View chuKuang = list.getAdapter().getView(2, null, list);
		assertEquals("Chu-Kuang", text(chuKuang, R.id.txtTrainType));
		// Colours are compared as the full ints that getCurrentTextColor returns. Row 2
		// (Chu-Kuang) and row 1 must differ.
		assertEquals(0xffd07000, ((TextView) chuKuang.findViewById(R.id.txtTrainId)).getCurrentTextColor());
		assertEquals(0xffc00000, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txtTrainId)).getCurrentTextColor());
		// the heading row, which has no train class, recycled for a train shows its class
		View heading = list.getAdapter().getView(0, null, list);
		// Passing the heading as convertView makes the adapter rebind it. The asserts show that
		// the type field the heading lacked is shown again and filled.
		list.getAdapter().getView(2, heading, list);
		assertEquals(View.VISIBLE, heading.findViewById(R.id.txtTrainType).getVisibility());
		assertEquals("Chu-Kuang", text(heading, R.id.txtTrainType));
	}

	@Test
	public void busRouteRowOpensItsStopsWithMinutes() {
		LPGeneralActivity lines = openRow(openEntry(), 2);
		// row 1: route 35 back, from Tunghai University
		LPGeneralActivity stops = openRow(lines, 1);
		ListView list = stops.findViewById(R.id.mainListView);
		// Waiting for all six stops, not just for an adapter, avoids reading a list that is still
		// partly filled.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		View first = row(stops, 0);
		assertEquals("Tunghai University", text(first, R.id.txtTitle));
		assertEquals(View.GONE, stops.findViewById(R.id.progressBar).getVisibility());
		// The stop text depends on the current clock, so the pattern accepts any of three states:
		// minutes until the next bus, "Service ended", or the first bus time.
		assertTrue(text(first, R.id.txtNum), text(first, R.id.txtNum).matches("\\d+ min\\.|Service ended|First bus \\d\\d:\\d\\d"));
	}
}
