/*
 * Checks the city tour list. A row of unit buttons above it filters the rows, and a row opens the
 * place's page. That page shows a map button only when the place has coordinates, and the map
 * receives them as a Location extra.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.location.Location;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityTourTest {

	/**
	 * Title text of the row at position in the list page.
	 */
	private static String title(LPGeneralActivity list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txtTitle)).getText().toString();
	}

	@Test
	public void unitButtonsSwitchItemsAndAPageWithCoordinatesOpensTheMap() {
		HomeActivity home = startHome();
		LPGeneralActivity tour = tapAndOpen(home, home.findViewById(R.id.btnCityTour));
		LinearLayout units = tour.findViewById(R.id.categoryContainer);
		// Three unit buttons are added at run time; the one at index 1 is "Nature", and before any
		// tap row 1 is Taichung Park.
		assertEquals(3, units.getChildCount());
		assertEquals("Nature", ((Button) units.getChildAt(1)).getText().toString());
		assertEquals("Taichung Park", title(tour, 1));

		units.getChildAt(1).performClick();
		// After Nature is tapped, the adapter holds a single row.
		assertEquals(1, ((ListView) tour.findViewById(R.id.mainListView)).getAdapter().getCount());
		assertEquals("Gaomei Wetlands", title(tour, 0));

		CPGeneralActivity page = tapAndOpen(tour, row(tour, 0).findViewById(R.id.itemLayout));
		assertEquals("Gaomei Wetlands", ((TextView) page.findViewById(R.id.cpTxtTitle)).getText().toString());
		MapActivity map = tapAndOpen(page, page.findViewById(R.id.cpBtnMap));
		// The map gets the place as a Location under the key "location"; longitude 120.5497 and
		// latitude 24.3125 must match within 1e-9.
		Location place = map.getIntent().getParcelableExtra("location");
		assertEquals(120.5497, place.getLongitude(), 1e-9);
		assertEquals(24.3125, place.getLatitude(), 1e-9);

		// a place without coordinates has no map button
		units.getChildAt(2).performClick();
		CPGeneralActivity market = tapAndOpen(tour, row(tour, 0).findViewById(R.id.itemLayout));
		assertEquals("Fengjia Night Market", ((TextView) market.findViewById(R.id.cpTxtTitle)).getText().toString());
		// The map button is GONE rather than invisible, while the photo still shows.
		assertEquals(View.GONE, market.findViewById(R.id.cpBtnMap).getVisibility());
		assertTrue(market.findViewById(R.id.cpImageView).isShown());
	}
}
