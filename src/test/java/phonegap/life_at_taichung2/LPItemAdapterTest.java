package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

@RunWith(RobolectricTestRunner.class)
public class LPItemAdapterTest {

	/** The adapter's host: a list page of the app. */
	private static LPGeneralActivity listPage() {
		HomeActivity home = startHome();
		return tapAndOpen(home, home.findViewById(R.id.btnCityGov));
	}

	@Test
	public void aGroupHeaderIsWhiteOnBlack() {
		LPGeneralActivity page = listPage();
		ListItem header = new ListItem("2013", "", null);
		header.itemType = ListItem.ItemType.ItemTypeGroupHeader;
		View row = new LPItemAdapter(page, new ArrayList<ListItem>(List.of(header))).getView(0, null, null);
		assertEquals(Color.BLACK, ((ColorDrawable) row.findViewById(R.id.itemLayout).getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.txtTitle)).getCurrentTextColor());
	}

	@Test
	public void aRecycledRowHidesTheTelAddressSoundAndIndicatorItsNewItemLacks() {
		LPGeneralActivity page = listPage();
		ListItem office = new ListItem("City Hall", null, null);
		office.tel = "04-2228-9111";
		office.address = "No. 99, Sec. 3, Taiwan Blvd.";
		office.soundFileName = "useful_1.mp3";
		office.targetType = ListItem.TargetType.TargetTypeLP;
		ListItem plain = new ListItem("Where To Go?", "", null);
		LPItemAdapter adapter = new LPItemAdapter(page, new ArrayList<ListItem>(List.of(office, plain)));

		View row = adapter.getView(0, null, null);
		Button tel = row.findViewById(R.id.btnTel), address = row.findViewById(R.id.btnAddr);
		ImageView sound = row.findViewById(R.id.btnSound), indicator = row.findViewById(R.id.npIndicator);
		assertEquals(200, tel.getMaxHeight());
		assertEquals(200, address.getMaxHeight());
		assertEquals(200, indicator.getMaxWidth());
		assertEquals(32, sound.getMaxWidth());

		adapter.getView(1, row, null);
		assertEquals("", tel.getText().toString());
		assertEquals(0, tel.getMaxHeight());
		assertEquals(0, address.getMaxHeight());
		assertEquals(0, sound.getMaxWidth());
		assertEquals(0, indicator.getMaxWidth());
		assertEquals(View.GONE, row.findViewById(R.id.photoView).getVisibility());
		// a tap on the recycled row acts on its new item
		row.findViewById(R.id.itemLayout).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
