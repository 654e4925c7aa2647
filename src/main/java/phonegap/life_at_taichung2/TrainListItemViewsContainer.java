/*
 * Caches one inflated train row's five text views; the adapter stores it as the row view's tag.
 */
package phonegap.life_at_taichung2;

import android.widget.TextView;

public final class TrainListItemViewsContainer {

	public TextView txtDepartureTime;
	
	public TextView txtArrivalTime;
	
	public TextView txtDuration;
	
	public TextView txtTrainId;
	
	public TextView txtTrainType;
}
