/*
 * Click listener carrying a public ListItem; its own onClick does nothing.
 */
package phonegap.life_at_taichung2;

import android.view.View;

public class ItemOnClickListener implements View.OnClickListener {
	public ListItem itemData;

	@Override
	public void onClick(View v) {
	}

}
