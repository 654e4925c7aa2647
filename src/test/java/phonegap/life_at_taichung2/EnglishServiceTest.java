/*
 * Checks the English service path: a category list grouped under year headers, then a category's
 * store list, then a store page with photo, map button and description.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnglishServiceTest {

	@Test
	public void categoriesUnderYearHeadersLeadToStoresAndAStorePage() {
		HomeActivity home = startHome();
		LPGeneralActivity categories = tapAndOpen(home, home.findViewById(R.id.btnEngServ));
		Adapter adapter = ((ListView) categories.findViewById(R.id.mainListView)).getAdapter();
		List<String> rows = new ArrayList<String>();
		// Rebuilds the adapter's items as text and marks each group header with "# ", so one list
		// comparison covers both the order and the kind of each row.
		for (int i = 0; i < adapter.getCount(); i++) {
			ListItem item = (ListItem) adapter.getItem(i);
			rows.add((item.itemType == ListItem.ItemType.ItemTypeGroupHeader ? "# " : "") + item.title);
		}
		// Each year header comes before its own categories, and a name such as Restaurants may
		// appear under more than one year.
		assertEquals(List.of("# 2012", "Restaurants", "Hotels", "# 2013", "Restaurants", "Shops"), rows);

		// Position 0 is the 2012 header itself, so position 1 is the first category under it.
		LPGeneralActivity stores = tapAndOpen(categories, row(categories, 1).findViewById(R.id.itemLayout));
		assertEquals(List.of("Green Leaf Kitchen", "Harbour Noodles"), titles(stores));

		CPGeneralActivity page = tapAndOpen(stores, row(stores, 0).findViewById(R.id.itemLayout));
		assertEquals("Green Leaf Kitchen", ((TextView) page.findViewById(R.id.cpTxtTitle)).getText().toString());
		// For this store both the photo and the map button are shown.
		assertTrue(page.findViewById(R.id.cpImageView).isShown());
		assertTrue(page.findViewById(R.id.cpBtnMap).isShown());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.cpWebView)).getLastLoadDataWithBaseURL().data
				.contains("English menu and staff who speak English."));
	}
}
