/*
 * Turns a list of TrainListItem rows into list views. getView inflates the row layout only when no
 * recycled view is offered, and caches its text views in a TrainListItemViewsContainer stored as
 * the view's tag. When a recycled view is offered, it takes the cached views back from the tag
 * instead. Each call then fills every field, hiding the view of any null value, and colors all the
 * text by train type.
 */
package phonegap.life_at_taichung2;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class TrainListItemAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater layoutInflater;

	private ArrayList<TrainListItem> listItemArr;

	public TrainListItemAdapter(Context context,
			ArrayList<TrainListItem> listItemInfoArr) {
		this.context = context;
		this.listItemArr = listItemInfoArr;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return listItemArr.size();
	}

	@Override
	public Object getItem(int position) {
		return listItemArr.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay attached to an item when the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TrainListItem listItem = listItemArr.get(position);
		TrainListItemViewsContainer viewsContainer;
		// A null convertView means no recycled row is available, so one is inflated and its views
		// are looked up once.
		if (convertView == null) {
			viewsContainer = new TrainListItemViewsContainer();

			convertView = layoutInflater.inflate(
					R.layout.train_list_item_layout, null);
			viewsContainer.txtTrainId = (TextView) convertView
					.findViewById(R.id.txtTrainId);
			viewsContainer.txtDepartureTime = (TextView) convertView
					.findViewById(R.id.txtDepartureTime);
			viewsContainer.txtArrivalTime = (TextView) convertView
					.findViewById(R.id.txtArrivalTime);
			viewsContainer.txtDuration = (TextView) convertView
					.findViewById(R.id.txtDuration);
			viewsContainer.txtTrainType = (TextView) convertView
					.findViewById(R.id.txtTrainType);

			convertView.setTag(viewsContainer);
		} else {
			// A recycled row already carries its view holder as its tag.
			viewsContainer = (TrainListItemViewsContainer) convertView.getTag();
		}

		// Any exception while binding is swallowed, so the row is returned with whatever values
		// were already set.
		try {
			String trainId = listItem.trainId;
			String departureTime = listItem.departureTime;
			String arrivalTime = listItem.arrivalTime;
			String duration = listItem.duration;
			String trainType = listItem.trainType;

			Log.d("mydebug", "trainId = " + trainId + ", trainType = "
					+ trainType);

			// The text stays black unless the type is exactly Tze-Chiang or Chu-Kuang, each of
			// which has its own ARGB color; the same color is applied to all five text views.
			int textColor = Color.BLACK;
			// Text and visibility are reset on each call, because a recycled row may still show
			// another train's values.
			if (trainType != null) {
				viewsContainer.txtTrainType.setText(trainType);
				viewsContainer.txtTrainType.setVisibility(View.VISIBLE);
				if (trainType.equals("Tze-Chiang")) {
					textColor = 0xffc00000;
				} else if (trainType.equals("Chu-Kuang")) {
					textColor = 0xffd07000;
				}
				viewsContainer.txtTrainType.setTextColor(textColor);
			} else {
				viewsContainer.txtTrainType.setVisibility(View.GONE);
			}

			if (trainId != null) {
				viewsContainer.txtTrainId.setText(trainId);
				viewsContainer.txtTrainId.setVisibility(View.VISIBLE);
			} else {
				viewsContainer.txtTrainId.setVisibility(View.GONE);
			}

			if (departureTime != null) {
				viewsContainer.txtDepartureTime.setText(departureTime);
				viewsContainer.txtDepartureTime.setVisibility(View.VISIBLE);
			} else {
				viewsContainer.txtDepartureTime.setVisibility(View.GONE);
			}

			if (arrivalTime != null) {
				viewsContainer.txtArrivalTime.setText(arrivalTime);
				viewsContainer.txtArrivalTime.setVisibility(View.VISIBLE);
			} else {
				viewsContainer.txtArrivalTime.setVisibility(View.GONE);
			}

			if (duration != null) {
				viewsContainer.txtDuration.setText(duration);
				viewsContainer.txtDuration.setVisibility(View.VISIBLE);
			} else {
				viewsContainer.txtDuration.setVisibility(View.GONE);
			}

			viewsContainer.txtTrainId.setTextColor(textColor);
			viewsContainer.txtDepartureTime.setTextColor(textColor);
			viewsContainer.txtArrivalTime.setTextColor(textColor);
			viewsContainer.txtDuration.setTextColor(textColor);

		} catch (Exception e) {
		}

		return convertView;
	}
}
