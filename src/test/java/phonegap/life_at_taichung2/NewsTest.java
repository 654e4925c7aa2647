/*
 * Checks the news feed on the home screen and its pages. The feed is saved to the news table, and
 * the home panel shows the newest title and its date, then the next title in turn. An empty or
 * failed reply leaves the saved rows alone. The panel opens the news list, whose rows open a page.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.database.DatabaseUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	/**
	 * Counts all rows in the news table.
	 */
	private static long newsRows() {
		return DatabaseUtils.queryNumEntries(Global.dbHelper.getDB(), "news");
	}

	@Test
	public void homePanelShowsTheFeedTitlesInTurn() throws Exception {
		HomeActivity home = startHome();
		TextView title = home.findViewById(R.id.txtNewsTitle);
		// Waits until the feed reply has filled in the first title.
		waitFor(() -> title.getText().length() > 0);
		assertEquals(3, newsRows());
		assertTrue(home.findViewById(R.id.newsBtnContainer).isShown());
		// newest first
		assertEquals("Jazz Night at Civic Square", title.getText().toString());
		assertEquals("2024-03-08", ((TextView) home.findViewById(R.id.txtNewsDate)).getText().toString());
		// Sleeps three seconds of real time, then waits for the panel to move on to the second
		// newest title.
		Thread.sleep(3000);
		waitFor(() -> title.getText().toString().equals("New Bus Lanes on Taiwan Boulevard"));
	}

	@Test
	public void anEmptyOrFailedFeedKeepsTheCachedNews() throws Exception {
		HomeActivity home = startHome();
		waitFor(() -> newsRows() == 3);
		// Calls httpDataGotten directly, as a reply would, with the news service URL, type "XML"
		// and tag "News": first an empty DOM document, then null.
		home.httpDataGotten(Global.service_cityNews, "XML",
				DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument(), "News");
		home.httpDataGotten(Global.service_cityNews, "XML", null, "News");
		// Neither reply changed the three saved rows.
		assertEquals(3, newsRows());
	}

	@Test
	public void panelOpensTheNewsListAndARowItsPage() {
		HomeActivity home = startHome();
		View panel = home.findViewById(R.id.newsBtnContainer);
		// The panel is hidden at first, so the test waits for it to show before tapping it.
		waitFor(() -> panel.isShown());
		LPGeneralActivity list = tapAndOpen(home, panel);
		// With the newest first, position 2 is the oldest of the three items.
		View row = row(list, 2);
		assertEquals("Flower Festival Opens in Houli", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());

		CPGeneralActivity page = tapAndOpen(list, row.findViewById(R.id.itemLayout));
		assertEquals("Flower Festival Opens in Houli", ((TextView) page.findViewById(R.id.cpTxtTitle)).getText().toString());
		// The highlight line joins the source and the date with a space.
		assertEquals("Information Bureau 2024-03-01", ((TextView) page.findViewById(R.id.cpTxtHighlight)).getText().toString());
		assertTrue(page.findViewById(R.id.cpImageView).isShown());
		// The news page shows no map button.
		assertNotEquals(View.VISIBLE, page.findViewById(R.id.cpBtnMap).getVisibility());
		WebView web = page.findViewById(R.id.cpWebView);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<b>Taichung Station</b>"));
	}
}
