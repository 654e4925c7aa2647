/*
 * Checks how LPItemAdapter binds rows, using ListItems built by hand and a list page as host. A
 * group header gets a black background and a white title. A row view reused for another item hides
 * or clears whatever the new item lacks (phone, address, sound, indicator, photo, number, icon)
 * and shows what it has.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class LPItemAdapterTest {

	/** The adapter's host: a list page of the app. */
	private static LPGeneralActivity listPage() {
		// Any list page works as the adapter's host; the city government one is used.
		HomeActivity home = startHome();
		return tapAndOpen(home, home.findViewById(R.id.btnCityGov));
	}

	/** Measures a bound row as a list on a 320 px wide screen does. */
	private static void measure(View row) {
		// The width is exactly 320 px and the height is unspecified, so each child measures to its
		// own content.
		row.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	@Test
	public void aGroupHeaderIsWhiteOnBlack() {
		LPGeneralActivity page = listPage();
		// The third argument is the image: null here, a drawable id or a photo URL in the other
		// tests.
		ListItem header = new ListItem("2013", "", null);
		header.itemType = ListItem.ItemType.ItemTypeGroupHeader;
		// A null convertView makes getView inflate a fresh row.
		View row = new LPItemAdapter(page, new ArrayList<ListItem>(List.of(header))).getView(0, null, null);
		assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.itemLayout).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.txtTitle)).getCurrentTextColor());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a button's background has its real padding
	public void aRecycledRowHidesTheTelAddressSoundAndIndicatorItsNewItemLacks() {
		LPGeneralActivity page = listPage();
		ListItem office = new ListItem("City Hall", null, null);
		office.tel = "04-2228-9111";
		office.address = "No. 99, Sec. 3, Taiwan Blvd.";
		office.soundFileName = "useful_1.mp3";
		office.targetType = ListItem.TargetType.TargetTypeLP;
		ListItem plain = new ListItem("Where To Go?", "", null);
		// office fills every optional field and targets a list page, while plain fills none, so
		// binding plain into office's row shows which views are reset.
		LPItemAdapter adapter = new LPItemAdapter(page, new ArrayList<ListItem>(List.of(office, plain)));

		View row = adapter.getView(0, null, null);
		Button tel = row.findViewById(R.id.btnTel), address = row.findViewById(R.id.btnAddr);
		ImageView sound = row.findViewById(R.id.btnSound), indicator = row.findViewById(R.id.npIndicator);
		measure(row);
		assertTrue(tel.getMeasuredHeight() > 0 && address.getMeasuredHeight() > 0);
		// When shown, the indicator is capped at 200 px wide and the sound button at 32; when
		// hidden, both caps drop to 0.
		assertEquals(200, indicator.getMaxWidth());
		assertEquals(32, sound.getMaxWidth());

		// Passing office's row as convertView rebinds those same views to plain.
		adapter.getView(1, row, null);
		measure(row);
		// The phone text is cleared, not only hidden.
		assertEquals("", tel.getText().toString());
		assertEquals(0, tel.getMeasuredHeight());
		assertEquals(0, address.getMeasuredHeight());
		assertEquals(0, sound.getMeasuredHeight());
		assertEquals(0, sound.getMaxWidth());
		assertEquals(0, indicator.getMaxWidth());
		assertEquals(View.GONE, row.findViewById(R.id.photoView).getVisibility());
		// a tap on the recycled row acts on its new item
		row.findViewById(R.id.itemLayout).performClick();
		// No activity starts, so the click listener acts on plain, now bound, and not on office.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aRecycledRowShowsTheTitleSubtitleAndPhotoOfItsNewItemAndDropsTheOldNumberAndIcon() {
		LPGeneralActivity page = listPage();
		ListItem bus = new ListItem("", null, R.drawable.trans_bus);
		// bus has a number and an icon but an empty title and no subtitle, while park has a title,
		// subtitle and photo URL; rebinding bus's row to park must show park's texts and photo and
		// drop bus's number and icon.
		bus.itemNumber = "3.";
		ListItem park = new ListItem("Taichung Park", "A lake with a pavilion", "http://city-portal.example/images/tour_2.png");
		LPItemAdapter adapter = new LPItemAdapter(page, new ArrayList<ListItem>(List.of(bus, park)));

		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null);
		measure(row);
		assertTrue(row.findViewById(R.id.txtTitle).getMeasuredHeight() > 0);
		assertTrue(row.findViewById(R.id.txtSubtitle).getMeasuredHeight() > 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.photoView).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.txtNum)).getText().toString());
		// The icon drawable is reset to null.
		assertNull(((ImageView) row.findViewById(R.id.iconView)).getDrawable());
	}
}
