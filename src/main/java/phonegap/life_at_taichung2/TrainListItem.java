/*
 * Plain holder for one train row's five display strings; when a field is null, the adapter hides
 * the matching view.
 */
package phonegap.life_at_taichung2;

public class TrainListItem {

	public String trainId;

	public String departureTime;

	public String arrivalTime;

	public String duration;

	public String trainType;

	public TrainListItem(String trainId, String departureTime,
			String arrivalTime, String duration, String trainType) {
		this.trainId = trainId;
		this.departureTime = departureTime;
		this.arrivalTime = arrivalTime;
		this.duration = duration;
		this.trainType = trainType;
	}

}
