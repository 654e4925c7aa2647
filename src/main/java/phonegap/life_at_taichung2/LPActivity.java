package phonegap.life_at_taichung2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.util.ArrayList;

/**
 * Base of the list pages: sets lp_layout, finds its views, then asks the subclass for its rows.
 */
public abstract class LPActivity extends Activity {
	protected ArrayList<ListItem> itemListArr = new ArrayList<ListItem>();
	protected ListView mainListView;
	protected ProgressBar progressBar;
	protected View dateSwitchPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lp_layout);
		mainListView = (ListView) findViewById(R.id.mainListView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		dateSwitchPanel = findViewById(R.id.dateSwitchPanel);
		loadListData();
	}

	/**
	 * Fills itemListArr for the page and binds it, at once or when a reply arrives.
	 */
	public abstract void loadListData();

	public abstract void bindListData();
}
