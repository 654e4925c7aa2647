/*
 * Lets the user pick a departure station, a destination station, a date and a time, then opens
 * LPGeneralActivity with those choices as query parameters. The choices live in fields that start
 * from defaults or the current clock. Each picker dialog's callback overwrites its field and
 * relabels its button, and the Search handler reads all the fields at click time. Both station
 * buttons share one listener, which tells them apart by tag and reuses a single dialog builder.
 * Lifecycle callbacks open and close an analytics session and a timed view event through
 * TrackerManager.
 */
package phonegap.life_at_taichung2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;

public class THSRQueryActivity extends Activity {

	private DatePickerDialog dpd;

	private DatePickerDialog.OnDateSetListener dateSetListener;

	private TimePickerDialog tpd;

	/**
	 * Index picked in the open station dialog but not yet applied; only the OK button copies it
	 * into the departure or destination index.
	 */
	private int tmpSelectedIndex = 0;

	/**
	 * Station indices into THSRStations: the departure defaults to 4 (Taichung) and the
	 * destination on the next field to 0 (Taipei); Search refuses equal indices.
	 */
	private int fromStationIndex = 4;

	private int toStationIndex = 0;

	/**
	 * Set to 0 while the open dialog edits the departure and to 1 while it edits the destination;
	 * the OK handler reads it.
	 */
	private int stationChoosingMode = 0;

	private int targetButtonId = 0;

	private String[] THSRStations;

	/**
	 * month is kept 1-based (January is 1), unlike Calendar and DatePicker, which count months
	 * from 0.
	 */
	private int year, month, day;

	private int hour, minute;

	private Button btnFrom, btnTo, btnSearch, btnDate, btnTime;

	private AlertDialog.Builder stationDialogBuilder;

	private AlertDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thsr_query);

		// Must be filled before initializeUI, which labels the station buttons by indexing this
		// array.
		THSRStations = new String[] { "Taipei", "Banciao", "TaoYuan",
				"Hsinchu", "Taichung", "Chiayi", "Tainan", "Zuoying", };

		initializeUI();

	}

	private void initializeUI() {

		stationDialogBuilder = new AlertDialog.Builder(this);

		btnFrom = (Button) findViewById(R.id.btnTHSRFrom);
		btnTo = (Button) findViewById(R.id.btnTHSRTo);
		btnDate = (Button) findViewById(R.id.btnTHSRDate);
		btnTime = (Button) findViewById(R.id.btnTHSRTime);
		btnSearch = (Button) findViewById(R.id.btnTHSRSearch);

		btnSearch.setText("Search");

		btnFrom.setTag("from");
		btnTo.setTag("to");
		btnFrom.setText(THSRStations[fromStationIndex]);
		btnTo.setText(THSRStations[toStationIndex]);

		btnFrom.setOnClickListener(getStationBtnListener());

		btnTo.setOnClickListener(getStationBtnListener());

		initializeDateButton();

		initializeTimeButton();

		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Equal indices stop the search with a toast, and no activity is started.
				if (fromStationIndex == toStationIndex) {
					Toast t = Toast
							.makeText(
									view.getContext(),
									"The departure station and the destination station are the same.",
									Toast.LENGTH_SHORT);
					t.show();
				} else {
					HashMap<String, Object> queryParams = new HashMap<String, Object>();
					RadioGroup rgpTHSRDeptArrv = (RadioGroup) findViewById(R.id.rgpTHSRDeptArrv);
					// The value is From when the departure option is checked and Dest otherwise.
					queryParams.put("FromOrDest", rgpTHSRDeptArrv
							.getCheckedRadioButtonId() == R.id.optTHSRDeparture ? "From"
							: "Dest");
					// Both parts are padded, so hour 9 and minute 5 give 09:05.
					queryParams.put("TimeTable", addZero(hour) + ":"
							+ addZero(minute));
					// Station numbers are sent 1-based, so Taichung at index 4 is sent as 5.
					queryParams.put("from",
							Integer.toString(fromStationIndex + 1));
					queryParams
							.put("to", Integer.toString(toStationIndex + 1));
					// The year is unpadded while month and day are padded, so month 3 and day 7
					// become /03/07.
					queryParams.put("sDate", year + "/" + addZero(month) + "/"
							+ addZero(day));

					// The receiver gets the result type as an enum ordinal and the parameters as a
					// serializable HashMap extra.
					Intent intent = new Intent(THSRQueryActivity.this,
							LPGeneralActivity.class);
					intent.putExtra("LPType",
							LPGeneralActivity.LPType.LPTypeTHSRResult.ordinal());
					intent.putExtra("params", queryParams);
					startActivity(intent);
				}
			}
		});
	}

	private void initializeDateButton() {
		Calendar cal = Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		month = cal.get(Calendar.MONTH) + 1;
		day = cal.get(Calendar.DAY_OF_MONTH);
		btnDate.setText(year + "/" + month + "/" + day);
		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDatePicker();
			}
		});
	}

	private void showDatePicker() {
		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int theYear,
					int monthOfYear, int dayOfMonth) {
				Log.d("mydebug", "" + year + "/" + monthOfYear + "/"
						+ dayOfMonth);
				year = theYear;
				// DatePicker reports 0-based months, and converting here keeps the field 1-based.
				month = monthOfYear + 1;
				day = dayOfMonth;
				btnDate.setText(year + "/" + addZero(month) + "/"
						+ addZero(day));
			}
		};
		// The dialog opens on the stored date; month - 1 turns the 1-based field back into the
		// 0-based month the picker expects.
		dpd = new DatePickerDialog(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener,
				year, month - 1, day);
		dpd.setTitle("Date");
		dpd.show();
	}

	private void initializeTimeButton() {
		Calendar cal = Calendar.getInstance();
		hour = cal.get(Calendar.HOUR_OF_DAY);
		minute = cal.get(Calendar.MINUTE);
		btnTime.setText(hour + ":" + addZero(minute));
		btnTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showTimePicker();
			}
		});
	}

	private void showTimePicker() {
		// The final true selects 24-hour mode; the dialog opens on the stored time and its
		// callback overwrites it.
		tpd = new TimePickerDialog(this,
				AlertDialog.THEME_HOLO_DARK,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int theHour,
							int minOfHour) {
						hour = theHour;
						minute = minOfHour;
						btnTime.setText(hour + ":" + addZero(minute));
					}
				}, hour, minute, true);
		tpd.setTitle("Time");
		tpd.show();
	}

	private View.OnClickListener getStationBtnListener() {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View view) {
				Button clickedButton = (Button) view;

				// The tag decides which station the dialog edits and which button the OK handler
				// relabels by id.
				if (((String) clickedButton.getTag()).equals("from")) {
					stationChoosingMode = 0;
					targetButtonId = R.id.btnTHSRFrom;
				} else {
					stationChoosingMode = 1;
					targetButtonId = R.id.btnTHSRTo;
				}

				// start from the currently chosen station so OK without a new pick keeps it
				tmpSelectedIndex = stationChoosingMode == 0 ? fromStationIndex
						: toStationIndex;

				// The single builder is reconfigured on every click, so the title, items and
				// buttons are all set again before create.
				stationDialogBuilder.setTitle("Choose a station");
				stationDialogBuilder.setSingleChoiceItems(THSRStations,
						stationChoosingMode == 0 ? fromStationIndex
								: toStationIndex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								tmpSelectedIndex = which;
							}
						});
				stationDialogBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Commits the pending pick to the departure or destination index,
								// according to the mode set when the dialog opened, then relabels
								// that button.
								Button btn = (Button) findViewById(targetButtonId);
								if (stationChoosingMode == 0) {
									fromStationIndex = tmpSelectedIndex;
									btn.setText(THSRStations[fromStationIndex]);
								} else {
									toStationIndex = tmpSelectedIndex;
									btn.setText(THSRStations[toStationIndex]);
								}
								Log.d("mydebug", "click on 確定("
										+ tmpSelectedIndex + ")");
							}
						});
				stationDialogBuilder.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Log.d("mydebug", "click on 取消");
							}
						});
				stationDialogBuilder.setCancelable(true);

				alert = stationDialogBuilder.create();
				alert.show();
			}
		};

		return listener;
	}

	/**
	 * Pads one-digit values with a leading zero: 5 gives 05, and 12 stays 12.
	 */
	private String addZero(int num) {
		return num < 10 ? "0" + num : "" + num;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The session starts before the view event is logged, so the event falls inside it.
		FlurryAgent.onStartSession(this, TrackerManager.flurryApplicationKey);
		TrackerManager.reportNavigatingViewName("THSR_Query");
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		// Ends the timed view event begun in onStart; onPause always runs before onStop, so the
		// event closes before the session does.
		TrackerManager.reportLeaveViewName("THSR_Query");
		super.onPause();
	}

}
