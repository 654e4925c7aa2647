/*
 * Collects a departure station, a destination station, a date and a time window, and passes them
 * as a map of string parameters to LPGeneralActivity, which shows the results. onCreate first
 * builds a hard-coded station table in allStations, which holds one JSON array per zone plus an
 * "All" array. It then indexes that table by station code in zoneOfStation and wires the widgets,
 * whose listeners read both tables. The two zone radio groups choose which list the station picker
 * dialog shows, and they move a station to its zone's main station when the station no longer
 * belongs to the chosen zone. The picker, time and date dialogs write their results into fields
 * that the Search button reads later; selectingButtonId and tmpSelectedIndex carry one picker
 * session from the list dialog to its OK button.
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
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRAQueryActivity extends Activity {
	
	/**
	 * Station table keyed by zone name. "North", "Middle", "South" and "East" each hold a
	 * JSONArray of objects with "station", "code" and "posCode", and "All" holds a combined array.
	 * The picker dialog and getSelectedStation both index into the array of whichever zone is
	 * checked, so the row numbers they use refer to the same order.
	 */
	private JSONObject allStations;
	/**
	 * Reverse index from station code to a small map with "zone" and "name", built from the four
	 * zone arrays only. Search uses it to turn a code into a zone number, the radio listener uses
	 * it to test zone membership, and the button labels read names from it. A code that is not
	 * indexed makes get(...) return null, so every code the user can reach must appear in some
	 * zone array.
	 */
	private SparseArray<HashMap<String, String>> zoneOfStation;
	/**
	 * Name arrays handed to the single-choice dialog, one per side. Each is rebuilt from the
	 * checked zone every time that side's picker opens, so its positions line up with the rows of
	 * that zone's JSONArray.
	 */
	private String[] stationNamesInFrom;
	private String[] stationNamesInTo;
	/**
	 * One builder shared by both pickers. Each click overwrites its title, items and both buttons
	 * before create(), so nothing set for the other side carries over into the new dialog.
	 */
	private AlertDialog.Builder stationDialogBuilder;
	/**
	 * The two zone groups carry the tags "From" and "To" (set in initializeUI), which is how the
	 * shared change listener tells them apart.
	 */
	private RadioGroup rgpTRAFromZone; 
	private RadioGroup rgpTRAToZone;
	private RadioGroup rgpTRADeptArrv;
	/**
	 * Zone name mapped to the code a side is moved to when its zone is switched away from its
	 * current station. It is filled at the end of initializeStationData, which onCreate runs
	 * before any listener is installed.
	 */
	private HashMap<String, Integer> mainStationInZone;
	private Button btnTRAFrom;
	private Button btnTRATo;
	private Button btnDate;
	private Button btnStartTime;
	private Button btnEndTime;
	private Button btnTRASearch;
	
	/**
	 * Current departure code, starting at the entry named "Taichung" (1319). The Search button,
	 * the zone listener and the picker preselection read it, and the picker's OK button and the
	 * zone listener write it.
	 */
	private int fromStationCode = 1319;
	/**
	 * Current destination code, starting at "Taipei" (1008). It follows the same rules as
	 * fromStationCode, and both default codes must be keys of zoneOfStation because setBtnFromText
	 * and setBtnToText look them up at startup.
	 */
	private int toStationCode = 1008;
	
	// Date
	private int year;
	/**
	 * Month is kept 1-based (January is 1) by initializeDateButton and onDateSet. showDatePicker
	 * subtracts 1 again when it opens the dialog, because the dialog works with a 0-based month.
	 */
	private int month;
	private int day;
	/**
	 * A new dialog is created on each date-button click; this field only keeps the most recent
	 * one.
	 */
	private DatePickerDialog dpd;
	
	// Time
	private int hourStart = 5;
	/**
	 * The default search window runs from 5:30 to 23:59 on a 24-hour clock. The pickers overwrite
	 * these four values, and Search formats them as "HH:MM".
	 */
	private int minuteStart = 30;
	private int hourEnd = 23;
	private int minuteEnd = 59;
	/**
	 * Like dpd, both time dialogs are rebuilt on every click and seeded with the current values,
	 * so a reopened picker shows the last confirmed time.
	 */
	private TimePickerDialog tpdStart;
	private TimePickerDialog tpdEnd;

	
	// AlertDialog
	private AlertDialog alert;
	/**
	 * Replaced on every showDatePicker call. Its callback writes the year, month and day fields
	 * and the date button's label.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener;
	
	/**
	 * Last zone name chosen in each radio group, "All" included. The radio listener sets it after
	 * any station reset.
	 */
	private String fromZone;
	private String toZone;
	/**
	 * Resource id of the station button whose picker is open. The click handler writes it, and the
	 * OK handler and getSelectedStation read it later to pick the side and the radio group.
	 */
	private int selectingButtonId;
	/**
	 * Row currently chosen in the open picker. It is set to the preselected row when the dialog is
	 * built, updated on every tap and read once when OK is pressed.
	 */
	private int tmpSelectedIndex;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be inflated before initializeUI calls findViewById.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tra_query);
    
        // Must run before initializeUI. initializeUI immediately calls setBtnFromText and
        // setBtnToText, which read zoneOfStation, and the listeners it installs read allStations
        // and mainStationInZone.
        initializeStationData();
        initializeUI();
    }
    
    /**
     * Looks up the widgets and tags the From and To button and radio-group pairs so that shared
     * listeners can tell the sides apart. It then shows the default station names and installs
     * listeners for the stations, zones, date, times and Search.
     */
    private void initializeUI() {
    	// Station list dialog for choosing
    	stationDialogBuilder = new AlertDialog.Builder(this);
    	
    	rgpTRAFromZone = (RadioGroup) findViewById(R.id.rgpTRAFromZone);
    	rgpTRAToZone = (RadioGroup) findViewById(R.id.rgpTRAToZone);
    	rgpTRADeptArrv = (RadioGroup) findViewById(R.id.rgpTRADeptArrv);
    	
    	btnTRAFrom = (Button) findViewById(R.id.btnTRAFrom);
    	btnTRATo = (Button) findViewById(R.id.btnTRATo);
    	btnDate = (Button) findViewById(R.id.btnTRADate);
    	btnStartTime = (Button) findViewById(R.id.btnTRAStartTime);
    	btnEndTime = (Button) findViewById(R.id.btnTRAEndTime);
    	btnTRASearch = (Button) findViewById(R.id.btnTRASearch);
    	btnTRASearch.setText("Search");
    	
    	// The picker listener compares this tag with "From" and treats any other tag as the To
    	// side, so the tag must be non-null and spelled exactly.
    	btnTRAFrom.setTag("From");
    	btnTRATo.setTag("To");
    	
    	// Read with equals in the change listener, so these tags must be set before any user
    	// change can reach it.
    	rgpTRAFromZone.setTag("From");
    	rgpTRAToZone.setTag("To");
    	
    	// Each call returns a separate listener instance, but both behave the same and route by
    	// the group's tag.
    	rgpTRAFromZone.setOnCheckedChangeListener(getRadioGroupCheckedListener());
    	rgpTRAToZone.setOnCheckedChangeListener(getRadioGroupCheckedListener());

    	// Labels come from zoneOfStation for the default codes, e.g. 1319 gives "Taichung" and
    	// 1008 gives "Taipei".
    	setBtnFromText();
    	setBtnToText();
    	
    	// One listener per button, each built by the same factory; the button's tag decides which
    	// side it edits.
    	btnTRAFrom.setOnClickListener(getStationBtnListener());
    	btnTRATo.setOnClickListener(getStationBtnListener());
    	
    	// Seeds the date fields with today's date, so a search made without touching the date
    	// button queries today.
    	initializeDateButton();
    	initializeTimeButton();
    	
    	btnTRASearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When both sides hold the same code, Search shows a toast and does not navigate.
				// Codes are compared rather than names, so the two entries named "Zhongli" (1017
				// and 1822) count as different stations.
				if (fromStationCode == toStationCode) {
					Toast.makeText(v.getContext(), 
							"The departure station and the destination station are the same.", 
							Toast.LENGTH_SHORT).show();
				} else {
					// add parameters to a HashMap and pass to next activity via an intent
					HashMap<String, Object> params = new HashMap<String, Object>();
					
					// Dep
					RadioGroup rgpDeptArrv = (RadioGroup) findViewById(R.id.rgpTRADeptArrv);
					String depStr = "";
					// "Dep" becomes "true" only when the departure option is checked. Any other
					// state, including nothing checked, sends "false".
					if (rgpDeptArrv.getCheckedRadioButtonId() == R.id.optTRADeparture) {
						depStr = "true";
					} else {
						depStr = "false";
					}
					
					// Station code --> zone name
					HashMap<String, String> fromStationData = zoneOfStation.get(fromStationCode);
					// Both codes are expected to be in zoneOfStation. A code that is missing there
					// gives a null map, and the get on the next line would throw.
					HashMap<String, String> toStationData = zoneOfStation.get(toStationCode);
					int fromZoneNum = getZoneNumber(fromStationData.get("zone"));
					// The zone number becomes part of the parameter name. For the default trip,
					// Taichung (Middle, 2) to Taipei (North, 1), the map gets "from2" set to
					// "1319" and "to1" set to "1008".
					int toZoneNum = getZoneNumber(toStationData.get("zone"));
					Log.d("mydebug", "fromZoneNum = " + fromZoneNum + ", toZoneNum + " + toZoneNum);
					
					params.put("Dep", depStr);
					// Both parts of each time are zero-padded, so the defaults send sTime "05:30"
					// and eTime "23:59", while the buttons display "5:30" and "23:59".
					params.put("sTime", addZero(hourStart) + ":" + addZero(minuteStart));
					params.put("eTime", addZero(hourEnd) + ":" + addZero(minuteEnd));
					// carclass is the fixed string "2" for every search; no widget on this screen
					// changes it.
					params.put("carclass", "2");
					params.put("from" + fromZoneNum, Integer.toString(fromStationCode));
					params.put("to" + toZoneNum, Integer.toString(toStationCode));
					// Uses the 1-based month with zero-padding, e.g. month 3 and day 7 become
					// ".../03/07".
					params.put("Date", year + "/" + addZero(month) + "/" + addZero(day));
					
					Intent myIntent = new Intent(TRAQueryActivity.this, LPGeneralActivity.class);
					// The result screen is chosen by the ordinal of LPTypeTRAResult, an int whose
					// value depends on the declaration order of LPType.
					myIntent.putExtra("LPType", LPGeneralActivity.LPType.LPTypeTRAResult.ordinal());
					// HashMap is Serializable, so the whole map travels as one extra under
					// "params"; every value put into it here is a String.
					myIntent.putExtra("params", params);
					startActivity(myIntent);
				}
			}
		});
    }
    
    /**
     * Fills year, month and day from the device's current date, shows it on the button and opens
     * the date picker on click.
     */
    private void initializeDateButton() {
    	Calendar cal = Calendar.getInstance();
    	year = cal.get(Calendar.YEAR);
    	// Calendar.MONTH counts from 0, so 1 is added to keep the field in the 1-based form that
    	// Search and the label use.
    	month = cal.get(Calendar.MONTH) + 1;
    	day = cal.get(Calendar.DAY_OF_MONTH);
    	
    	// add date to button
    	btnDate.setText(year + "/" + month + "/" + day);
    	
    	// callback function for button onClick event
    	btnDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});
    }
    
    /**
     * Shows the default window as "5:30" and "23:59": the hour is unpadded and the minute padded.
     * The click listeners open the matching picker.
     */
    private void initializeTimeButton() {
    	btnStartTime.setText(hourStart + ":" + addZero(minuteStart));
    	btnEndTime.setText(hourEnd + ":" + addZero(minuteEnd));
    	
    	btnStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartTimePicker();
			}
		});
    	
    	btnEndTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEndTimePicker();
			}
		});
    }
    
    /**
     * Opens a new 24-hour dialog seeded with the current start time. Only the set callback changes
     * hourStart, minuteStart and the label, so closing the dialog without setting keeps the
     * previous values.
     */
    private void showStartTimePicker() {
    	tpdStart = new TimePickerDialog(TRAQueryActivity.this, TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				hourStart = hourOfDay;
				minuteStart = minuteOfHour;
				// Same label format as initializeTimeButton, e.g. 7:05 stays "7:05" on the button
				// but is sent as "07:05".
				btnStartTime.setText(hourStart + ":" + addZero(minuteStart));
			}
		}, hourStart, minuteStart, true);
    	tpdStart.setTitle("Start Time");
    	tpdStart.show();
    }
    
    /**
     * Mirror of showStartTimePicker for the end of the window, writing hourEnd, minuteEnd and the
     * end button. The two times are stored independently of each other.
     */
    private void showEndTimePicker() {
    	tpdEnd = new TimePickerDialog(TRAQueryActivity.this, TimePickerDialog.THEME_HOLO_DARK, new TimePickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
				hourEnd = hourOfDay;
				minuteEnd = minuteOfHour;
				btnEndTime.setText(hourEnd + ":" + addZero(minuteEnd));
			}
		}, hourEnd, minuteEnd, true);
    	tpdEnd.setTitle("End Time");
    	tpdEnd.show();
    }
    
    /**
     * Builds a fresh listener and dialog on each click, seeded from the stored date, so reopening
     * shows the last confirmed day.
     */
    private void showDatePicker() {
    	dateSetListener = new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Log.d("mydebug", TRAQueryActivity.this.year + "/" + monthOfYear + "/" + dayOfMonth);
				// The callback's parameters shadow the fields, so the fields are reached through
				// TRAQueryActivity.this.
				TRAQueryActivity.this.year = year;
				// The dialog reports a 0-based month; adding 1 returns it to the stored 1-based
				// form (2 becomes 3 for March).
				TRAQueryActivity.this.month = monthOfYear + 1;
				TRAQueryActivity.this.day = dayOfMonth;
				btnDate.setText(TRAQueryActivity.this.year + "/" + addZero(TRAQueryActivity.this.month) + "/" + addZero(TRAQueryActivity.this.day));
			}
		};
    	
    	// Subtracting 1 gives the dialog the 0-based month it expects: a stored month of 3 opens
    	// on March as index 2.
    	dpd = new DatePickerDialog(TRAQueryActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener, year, month - 1, day);
    	dpd.setTitle("Date");
    	dpd.show();
    }
    
    /**
     * Returns a zone-change listener that serves both groups. The group's tag chooses the side,
     * and the checked option chooses the zone name.
     */
    private RadioGroup.OnCheckedChangeListener getRadioGroupCheckedListener() {
    	RadioGroup.OnCheckedChangeListener rdGrpCheckedListener = new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup rGroup, int optionId) {
				// The tag is "From" or "To" as set in initializeUI; any value other than "From" is
				// handled as the To side below.
				String groupType = (String) rGroup.getTag();
				Log.d("mydebug", "groupType = " + groupType);
				
				String zone = null;
				// Both groups are decoded with the same five option ids. Any other id leaves zone
				// null, and the change is then ignored entirely.
				switch (optionId) {
					case R.id.optTRAZoneAll:
						zone = "All";
						break;
					case R.id.optTRAZoneNorth:
						zone = "North";
						break;
					case R.id.optTRAZoneMiddle:
						zone = "Middle";
						break;
					case R.id.optTRAZoneSouth:
						zone = "South";
						break;
					case R.id.optTRAZoneEast:
						zone = "East";
						break;
				}
				
				if (zone != null) {
					if (groupType.equals("From")) {
						// Choosing "All" keeps the current station. A specific zone keeps it only
						// if zoneOfStation already places the station in that zone.
						if (!zone.equals("All")) {
							// check if the departed station is in the new zone
							if (!zone.equals(zoneOfStation.get(fromStationCode).get("zone"))) {
								// set from-station to default station of the zone
								fromStationCode = mainStationInZone.get(zone);
								HashMap<String, String> newStationData = zoneOfStation.get(fromStationCode);
								btnTRAFrom.setText(newStationData.get("name"));
								// Installs a new listener from the same factory; it reads the tag
								// exactly as the one it replaces did.
								btnTRAFrom.setOnClickListener(getStationBtnListener());
							}
						}
						// Recorded whether or not the station moved.
						fromZone = zone;
					} else {
						// Same rule for the To side. Without braces, the inner if is still the
						// single statement governed by the "All" test.
						if (!zone.equals("All"))
							if (!zone.equals(zoneOfStation.get(toStationCode).get("zone"))) {
								// The reset always takes a code from mainStationInZone, so the To
								// label and toStationCode move together and stay consistent for
								// Search.
								toStationCode = mainStationInZone.get(zone);
								HashMap<String, String> newStationData = zoneOfStation.get(toStationCode);
								btnTRATo.setText(newStationData.get("name"));
								btnTRATo.setOnClickListener(getStationBtnListener());
							}
						toZone = zone;
					}
				}
			}
		};
		
		return rdGrpCheckedListener;
    }
    
    /**
     * The label follows the code through zoneOfStation, so the code must already be indexed when
     * this runs.
     */
    private void setBtnFromText() {
    	String stationName = zoneOfStation.get(fromStationCode).get("name");
    	btnTRAFrom.setText(stationName);
    }
    
    /**
     * Same lookup for the destination side; it is called once at startup, after which the picker
     * and the zone listener set the label directly.
     */
    private void setBtnToText() {
    	String stationName = zoneOfStation.get(toStationCode).get("name");
    	btnTRATo.setText(stationName);
    }
    
    /**
     * Builds the station-button handler. On click it lists the stations of the checked zone for
     * that side, opens a single-choice dialog with the current station preselected, and on OK
     * writes the chosen station back to the button and the matching code field.
     */
    private View.OnClickListener getStationBtnListener() {
    	/*
    	 * Station button callback
    	 */
    	View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast relies on this listener being installed only on Buttons, as it is in
				// initializeUI and the radio listener.
				Button clickedButton = (Button) v;
				Log.d("mydebug", "onClick");
				String tag = (String) clickedButton.getTag();
				Log.d("mydebug", "tag = " + tag);
				
				
				String selectedZone;
				// Get the selected zone
				if (tag.equals("From")) {
					// The zone is read from the matching radio group at click time. The button id
					// is stored so the OK handler, which runs later, knows which side to update.
					selectedZone = getSelectedZone(R.id.rgpTRAFromZone);
					selectingButtonId = R.id.btnTRAFrom;
				} else {
					selectedZone = getSelectedZone(R.id.rgpTRAToZone);
					selectingButtonId = R.id.btnTRATo;
				}
				Log.d("mydebug", "selectedZone = " + selectedZone);
				
				ArrayList<String> stationNameList = new ArrayList<String>();
				try {
					// If there is no array under selectedZone, this throws. The outer catch then
					// logs the error and no dialog opens.
					JSONArray stationsInZone = allStations.getJSONArray(selectedZone);
					int stationsCount = stationsInZone.length();
					// Defaults to row 0, so the first station is highlighted when the current code
					// is not in this zone's list.
					int preSelectedIndex = 0;
					int selectedStationCode;
					
					// Get the station that has been selected before
					if (tag.equals("From")) {
						selectedStationCode = fromStationCode;
					} else {
						selectedStationCode = toStationCode;
					}
					
					// The names are collected in the JSONArray's row order, so a row index from
					// the dialog maps back to the same JSONObject in getSelectedStation.
					for (int i = 0; i < stationsCount; i++) {
						JSONObject station = stationsInZone.getJSONObject(i);
						String name = station.getString("station");
						int code = station.getInt("code");
						
						// There is no break, so if a code appeared twice in one list, the last
						// matching row would be preselected.
						if (code == selectedStationCode)
							preSelectedIndex = i;
						
						stationNameList.add(name);
					}
					// Pressing OK without tapping an item keeps the preselected station
					tmpSelectedIndex = preSelectedIndex;
					
					// Build a choice dialog with the selected station in the group preselected.
					Log.d("mydebug", "convert to array");
					// toArray with a correctly sized array fills and returns that array. The
					// result goes into the field for the side that was clicked.
					try {
						if (tag.equals("From"))
							stationNamesInFrom = stationNameList.toArray(new String[stationNameList.size()]);
						else
							stationNamesInTo = stationNameList.toArray(new String[stationNameList.size()]);
					} catch (Exception ex) {
						Log.e("mydebug", "ex: " + ex.toString());
					}
					Log.d("mydebug", "after convert to array");
					// Title, items and both buttons are set again on the shared builder each time,
					// overwriting what the other side set last.
					stationDialogBuilder.setTitle("Choose a station");
					Log.d("mydebug", "after setTitle");
					
					stationDialogBuilder.setSingleChoiceItems(
							tag.equals("From") ? stationNamesInFrom : stationNamesInTo, preSelectedIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							tmpSelectedIndex = which;
						}
					});
					
					/* setPositiveButton */
					stationDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row is resolved through getSelectedStation, which reads the zone
							// from the radio group again. The row and the list match as long as
							// the zone is unchanged since the dialog opened.
							JSONObject selectedStation = getSelectedStation(tmpSelectedIndex);
							
							// A null result (an index past the end of the list, or a lookup error)
							// leaves both the label and the code unchanged.
							if (selectedStation != null) {
								try {
									int code = selectedStation.getInt("code");
									String name = selectedStation.getString("station");
									// The button is found again by the stored id rather than kept
									// from the click, so the same handler serves both sides.
									Button btn = (Button) findViewById(selectingButtonId);
									btn.setText(name);
									// selectingButtonId is either the From or the To button id, so
									// anything other than the From id updates the destination
									// code.
									if (selectingButtonId == R.id.btnTRAFrom)
										fromStationCode = code;
									else
										toStationCode = code;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});

					/* setNegativeButton */
					stationDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel only logs; both the code and the label stay as they were
							// before the dialog opened.
							Log.d("mydebug", "click on 取消");
						}
					});
					
					/* create alert dialog */
					alert = stationDialogBuilder.create();
					// The dialog is created from the builder just configured above; alert only
					// ever refers to the most recently shown picker.
					alert.show();
					
					Log.d("mydebug", "choice items set.");
				} catch (JSONException e) {
					// Reached when the zone array or one of its entries cannot be read. No dialog
					// is shown, and selectingButtonId keeps the value written earlier in this
					// click.
					Log.e("mydebug", "error @ build list:" + e.toString());
				}
			}
		};
		return listener;
    }
    
    
    /**
     * Maps a picker row back to its station object. It picks the radio group for the side in
     * selectingButtonId, reads that group's checked zone and indexes the zone's array. It returns
     * null when the index is past the end or the lookup throws.
     */
    private JSONObject getSelectedStation(int selectedIndex) {
    	String selectedZone;
    	
    	// Determine the selected zone
    	if (selectingButtonId == R.id.btnTRAFrom)
    		selectedZone = getSelectedZone(R.id.rgpTRAFromZone);
    	else
    		selectedZone = getSelectedZone(R.id.rgpTRAToZone);
    	
    	try {
    		JSONArray stationsInZone = allStations.getJSONArray(selectedZone);
    		// Only the upper bound is tested. The index passed in is preSelectedIndex or a tapped
    		// row from the dialog, and both start at 0.
    		if (selectedIndex < stationsInZone.length()) {
    			return stationsInZone.getJSONObject(selectedIndex);
    		} else {
    			return null;
    		}
    	} catch (JSONException ex) {
    		ex.printStackTrace();
    	}
    	
    	return null;
    }
    
    /**
     * Maps a zone name to the digit in the "fromN"/"toN" parameter names: North 1, Middle 2, South
     * 3 and East 4. Any other string, "All" included, gives 0; for example, "South" produces the
     * key "from3".
     */
    private int getZoneNumber(String zoneName) {
    	int num = 0;
    	
    	if (zoneName.equals("North"))
    		num = 1;
    	else if (zoneName.equals("Middle"))
    		num = 2;
    	else if (zoneName.equals("South"))
    		num = 3;
    	else if (zoneName.equals("East"))
    		num = 4;
    	
    	return num;
    }
    
    /**
     * Returns the zone name for a group's checked option. getCheckedRadioButtonId returns -1 when
     * nothing is checked, which falls through to the default case and gives null.
     */
    private String getSelectedZone(int radioGroupId) {
    	RadioGroup rGroup = (RadioGroup) findViewById(radioGroupId);
		int selectedRBId = rGroup.getCheckedRadioButtonId();
    	
		String zone;
		switch (selectedRBId) {
			case R.id.optTRAZoneAll:
				zone = "All";
				break;
			case R.id.optTRAZoneNorth:
				zone = "North";
				break;
			case R.id.optTRAZoneMiddle:
				zone = "Middle";
				break;
			case R.id.optTRAZoneSouth:
				zone = "South";
				break;
			case R.id.optTRAZoneEast:
				zone = "East";
				break;
			default:
				zone = null;
				break;
		}
		
    	return zone;
    }
    
    /**
     * Builds zoneOfStation from every array in allStations except "All", so each code is tagged
     * with a real zone name. The try sits inside the loop, so a bad entry stops only the rest of
     * that zone's array and later zones are still indexed.
     */
    private void setZoneOfStations() {
    	zoneOfStation = new SparseArray<HashMap<String, String>>();
    	Iterator<?> keys = allStations.keys();
    	while (keys.hasNext()) {
    	    String key = (String) keys.next();
    	    // Skipping "All" is what keeps the "zone" values limited to the four names that
    	    // getZoneNumber turns into a non-zero number.
    	    if (!key.equals("All")) {
    	    	 // Assign zone by the returned zone name
    	    	try {
    	    		JSONArray stations = allStations.getJSONArray(key);
    	    		int stationCount = stations.length();
    	    		for (int i = 0; i < stationCount; i++) {
    	    			JSONObject station = stations.getJSONObject(i);
    	    			int code = station.getInt("code");
    	    			// A fresh map for each station. A later entry with the same code would
    	    			// replace the earlier one in the SparseArray.
    	    			HashMap<String, String> stationData = new HashMap<String, String>();
    	    			stationData.put("zone", key);
    	    			stationData.put("name", station.getString("station"));
    	    			zoneOfStation.put(code, stationData);
    	    		}
    	    	} catch (Exception ex) {
    	    		Log.e("mydebug", "Exception in assign zoneOfStation:" + ex.toString());
    	    	}
    	    }
    	}
    }
    
    /**
     * Fills the four zone arrays and the combined "All" array with hard-coded entries, stores them
     * in allStations, indexes them by code, and sets each zone's main station.
     */
    private void initializeStationData() {
    	allStations = new JSONObject();
    	JSONArray northStations = new JSONArray();
    	JSONArray middleStations = new JSONArray();
    	JSONArray southStations = new JSONArray();
    	JSONArray eastStations = new JSONArray();
    	JSONArray allZoneStations = new JSONArray();
    	
    	// Each entry is a name, a code and a posCode. The code is what Search sends and what
    	// zoneOfStation is keyed by; posCode is only written into the JSON object.
    	northStations.put(new StationData("Badu", 1002, 2011).getStationInJSONObj());
    	northStations.put(new StationData("Banqiao", 1011, 2019).getStationInJSONObj());
    	northStations.put(new StationData("Dahua", 1903, 2041).getStationInJSONObj());
    	northStations.put(new StationData("Fugang", 1020, 2029).getStationInJSONObj());
    	northStations.put(new StationData("Fugui", 2209, 2052).getStationInJSONObj());
    	northStations.put(new StationData("Fulong", 1810, 2000).getStationInJSONObj());
    	northStations.put(new StationData("Fuzhou", 1032, 2020).getStationInJSONObj());
    	northStations.put(new StationData("Gongliao", 1809, 2001).getStationInJSONObj());
    	northStations.put(new StationData("Hengshan", 2206, 2049).getStationInJSONObj());
    	northStations.put(new StationData("Hexing", 2208, 2051).getStationInJSONObj());
    	northStations.put(new StationData("Houtong", 1805, 2005).getStationInJSONObj());
    	northStations.put(new StationData("Hsinchu", 1025, 2034).getStationInJSONObj());
    	northStations.put(new StationData("Hukou", 1021, 2030).getStationInJSONObj());
    	northStations.put(new StationData("Jingtong", 1908, 2036).getStationInJSONObj());
    	northStations.put(new StationData("Jiuzantou", 2207, 2050).getStationInJSONObj());
    	northStations.put(new StationData("Keelung", 1001, 2009).getStationInJSONObj());
    	northStations.put(new StationData("Lingjiao", 1906, 2038).getStationInJSONObj());
    	northStations.put(new StationData("Liujia", 2214, 2045).getStationInJSONObj());
    	northStations.put(new StationData("Mudan", 1807, 2003).getStationInJSONObj());
    	northStations.put(new StationData("Nangang", 1006, 2015).getStationInJSONObj());
    	northStations.put(new StationData("Neili", 1016, 2025).getStationInJSONObj());
    	northStations.put(new StationData("Neiwan", 2210, 2053).getStationInJSONObj());
    	northStations.put(new StationData("North Hsinchu", 1024, 2033).getStationInJSONObj());
    	northStations.put(new StationData("Nuannuan", 1802, 2008).getStationInJSONObj());
    	northStations.put(new StationData("Pingxi", 1907, 2037).getStationInJSONObj());
    	northStations.put(new StationData("Puxin", 1018, 2027).getStationInJSONObj());
    	northStations.put(new StationData("Qidu", 1003, 2012).getStationInJSONObj());
    	northStations.put(new StationData("Ronghua", 2211, 2047).getStationInJSONObj());
    	northStations.put(new StationData("Ruifang", 1804, 2006).getStationInJSONObj());
    	northStations.put(new StationData("Sandiaoling", 1806, 2004).getStationInJSONObj());
    	northStations.put(new StationData("Sankeng", 1029, 2010).getStationInJSONObj());
    	northStations.put(new StationData("Shangyuan", 2204, 2046).getStationInJSONObj());
    	northStations.put(new StationData("Shanjia", 1013, 2022).getStationInJSONObj());
    	northStations.put(new StationData("Shibo (Qianjia)", 2212, 2042).getStationInJSONObj());
    	northStations.put(new StationData("Shifen", 1904, 2040).getStationInJSONObj());
    	northStations.put(new StationData("Shuangxi", 1808, 2002).getStationInJSONObj());
    	northStations.put(new StationData("Shulin", 1012, 2021).getStationInJSONObj());
    	northStations.put(new StationData("Sijiaoting", 1803, 2007).getStationInJSONObj());
    	northStations.put(new StationData("Songshan", 1007, 2016).getStationInJSONObj());
    	northStations.put(new StationData("Taipei", 1008, 2017).getStationInJSONObj());
    	northStations.put(new StationData("Taoyuan", 1015, 2024).getStationInJSONObj());
    	northStations.put(new StationData("Wanggu", 1905, 2039).getStationInJSONObj());
    	northStations.put(new StationData("Wanhua", 1009, 2018).getStationInJSONObj());
    	northStations.put(new StationData("Wudu", 1004, 2013).getStationInJSONObj());
    	northStations.put(new StationData("Xiangshan", 1026, 2035).getStationInJSONObj());
    	northStations.put(new StationData("Xinfeng", 1022, 2031).getStationInJSONObj());
    	northStations.put(new StationData("Xizhi", 1005, 2014).getStationInJSONObj());
    	northStations.put(new StationData("Yangmei", 1019, 2028).getStationInJSONObj());
    	northStations.put(new StationData("Yingge", 1014, 2023).getStationInJSONObj());
    	northStations.put(new StationData("Zhongli", 1017, 2026).getStationInJSONObj());
    	northStations.put(new StationData("Zhubei", 1023, 2032).getStationInJSONObj());
    	northStations.put(new StationData("Zhudong", 2205, 2048).getStationInJSONObj());
    	northStations.put(new StationData("Zhuke (Xinzhuang)", 2213, 2043).getStationInJSONObj());
    	northStations.put(new StationData("Zhuzhong", 2203, 2044).getStationInJSONObj());
    	
    	// Entries in this array produce a "from2" or "to2" parameter on search, and the radio
    	// listener treats them as belonging to "Middle".
    	middleStations.put(new StationData("Baishatun", 1107, 3006).getStationInJSONObj());
    	middleStations.put(new StationData("Changhua", 1120, 3034).getStationInJSONObj());
    	middleStations.put(new StationData("Checheng", 2707, 3052).getStationInJSONObj());
    	middleStations.put(new StationData("Chenggong", 1321, 3024).getStationInJSONObj());
    	middleStations.put(new StationData("Dacun", 1240, 3036).getStationInJSONObj());
    	middleStations.put(new StationData("Dadu", 1117, 3022).getStationInJSONObj());
    	middleStations.put(new StationData("Dajia", 1112, 3017).getStationInJSONObj());
    	middleStations.put(new StationData("Daqing", 1322, 3031).getStationInJSONObj());
    	middleStations.put(new StationData("Dashan", 1104, 3003).getStationInJSONObj());
    	middleStations.put(new StationData("Douliu", 1210, 3044).getStationInJSONObj());
    	middleStations.put(new StationData("Dounan", 1211, 3045).getStationInJSONObj());
    	middleStations.put(new StationData("Ershui", 1207, 3041).getStationInJSONObj());
    	middleStations.put(new StationData("Fengfu", 1304, 3011).getStationInJSONObj());
    	middleStations.put(new StationData("Fengyuan", 1317, 3027).getStationInJSONObj());
    	middleStations.put(new StationData("Houli", 1315, 3026).getStationInJSONObj());
    	middleStations.put(new StationData("Houlong", 1105, 3004).getStationInJSONObj());
    	middleStations.put(new StationData("Huatan", 1202, 3035).getStationInJSONObj());
    	middleStations.put(new StationData("Jiji", 2705, 3050).getStationInJSONObj());
    	middleStations.put(new StationData("Linnei", 1208, 3042).getStationInJSONObj());
    	middleStations.put(new StationData("Longgang", 1106, 3005).getStationInJSONObj());
    	middleStations.put(new StationData("Longjing", 1116, 3021).getStationInJSONObj());
    	middleStations.put(new StationData("Longquan", 2704, 3049).getStationInJSONObj());
    	middleStations.put(new StationData("Miaoli", 1305, 3012).getStationInJSONObj());
    	middleStations.put(new StationData("Nanshi", 1307, 3013).getStationInJSONObj());
    	middleStations.put(new StationData("Qiding", 1027, 3000).getStationInJSONObj());
    	middleStations.put(new StationData("Qingshui", 1114, 3019).getStationInJSONObj());
    	middleStations.put(new StationData("Rinan", 1111, 3016).getStationInJSONObj());
    	middleStations.put(new StationData("Sanyi", 1310, 3015).getStationInJSONObj());
    	middleStations.put(new StationData("Shalu", 1115, 3020).getStationInJSONObj());
    	middleStations.put(new StationData("Shetou", 1205, 3039).getStationInJSONObj());
    	middleStations.put(new StationData("Shigui", 1212, 3046).getStationInJSONObj());
    	middleStations.put(new StationData("Shiliu", 1209, 3043).getStationInJSONObj());
    	middleStations.put(new StationData("Shuili", 2706, 3051).getStationInJSONObj());
    	middleStations.put(new StationData("Taian", 1314, 3025).getStationInJSONObj());
    	middleStations.put(new StationData("Taichung", 1319, 3030).getStationInJSONObj());
    	middleStations.put(new StationData("Taichung Port", 1113, 3018).getStationInJSONObj());
    	middleStations.put(new StationData("Taiyuan", 1323, 3029).getStationInJSONObj());
    	middleStations.put(new StationData("Tanwen", 1102, 3002).getStationInJSONObj());
    	middleStations.put(new StationData("Tanzi", 1318, 3028).getStationInJSONObj());
    	middleStations.put(new StationData("Tianzhong", 1206, 3040).getStationInJSONObj());
    	middleStations.put(new StationData("Tongluo", 1308, 3014).getStationInJSONObj());
    	middleStations.put(new StationData("Tongxiao", 1109, 3008).getStationInJSONObj());
    	middleStations.put(new StationData("Wuri", 1320, 3032).getStationInJSONObj());
    	middleStations.put(new StationData("Xinpu", 1108, 3007).getStationInJSONObj());
    	middleStations.put(new StationData("Xinwuri", 1324, 3033).getStationInJSONObj());
    	middleStations.put(new StationData("Yongjing", 1204, 3038).getStationInJSONObj());
    	middleStations.put(new StationData("Yuanli", 1110, 3009).getStationInJSONObj());
    	middleStations.put(new StationData("Yuanlin", 1203, 3037).getStationInJSONObj());
    	middleStations.put(new StationData("Yuanquan", 2702, 3047).getStationInJSONObj());
    	middleStations.put(new StationData("Zaoqiao", 1302, 3010).getStationInJSONObj());
    	middleStations.put(new StationData("Zhuifen", 1118, 3023).getStationInJSONObj());
    	middleStations.put(new StationData("Zhunan", 1028, 3001).getStationInJSONObj());
    	middleStations.put(new StationData("Zhuoshui", 2703, 3048).getStationInJSONObj());
    	
    	// Entries in this array produce a "from3" or "to3" parameter, since getZoneNumber maps
    	// "South" to 3.
    	southStations.put(new StationData("Balin", 1224, 4011).getStationInJSONObj());
    	southStations.put(new StationData("Baoan", 1229, 4018).getStationInJSONObj());
    	southStations.put(new StationData("Chang Jung Christian University", 5101, 4048).getStationInJSONObj());
    	southStations.put(new StationData("Chaozhou", 1411, 4037).getStationInJSONObj());
    	southStations.put(new StationData("Chiayi", 1215, 4003).getStationInJSONObj());
    	southStations.put(new StationData("Dahu", 1231, 4020).getStationInJSONObj());
    	southStations.put(new StationData("Dalin", 1213, 4000).getStationInJSONObj());
    	southStations.put(new StationData("Daqiao", 1239, 4016).getStationInJSONObj());
    	southStations.put(new StationData("Donghai", 1417, 4043).getStationInJSONObj());
    	southStations.put(new StationData("Fangliao", 1418, 4044).getStationInJSONObj());
    	southStations.put(new StationData("Fangshan", 1504, 4047).getStationInJSONObj());
    	southStations.put(new StationData("Fengshan", 1402, 4028).getStationInJSONObj());
    	southStations.put(new StationData("Gangshan", 1233, 4022).getStationInJSONObj());
    	southStations.put(new StationData("Guilai", 1407, 4033).getStationInJSONObj());
    	southStations.put(new StationData("Houbi", 1219, 4006).getStationInJSONObj());
    	southStations.put(new StationData("Houzhuang", 1403, 4029).getStationInJSONObj());
    	southStations.put(new StationData("Jiabei", 1241, 4002).getStationInJSONObj());
    	southStations.put(new StationData("Jiadong", 1416, 4042).getStationInJSONObj());
    	southStations.put(new StationData("Jialu", 1502, 4045).getStationInJSONObj());
    	southStations.put(new StationData("Jiuqutang", 1404, 4030).getStationInJSONObj());
    	southStations.put(new StationData("Kanding", 1412, 4038).getStationInJSONObj());
    	southStations.put(new StationData("Kaohsiung", 1238, 4027).getStationInJSONObj());
    	southStations.put(new StationData("Linbian", 1415, 4041).getStationInJSONObj());
    	southStations.put(new StationData("Linfengying", 1222, 4009).getStationInJSONObj());
    	southStations.put(new StationData("Linluo", 1408, 4034).getStationInJSONObj());
    	southStations.put(new StationData("Liukuaicuo", 1405, 4031).getStationInJSONObj());
    	southStations.put(new StationData("Liuying", 1221, 4008).getStationInJSONObj());
    	southStations.put(new StationData("Longtian", 1223, 4010).getStationInJSONObj());
    	southStations.put(new StationData("Luzhu", 1232, 4021).getStationInJSONObj());
    	southStations.put(new StationData("Minxiong", 1214, 4001).getStationInJSONObj());
    	southStations.put(new StationData("Nanjing", 1218, 4005).getStationInJSONObj());
    	southStations.put(new StationData("Nanke", 1244, 4013).getStationInJSONObj());
    	southStations.put(new StationData("Nanzhou", 1413, 4039).getStationInJSONObj());
    	southStations.put(new StationData("Nanzi", 1235, 4024).getStationInJSONObj());
    	southStations.put(new StationData("Neishi", 1503, 4046).getStationInJSONObj());
    	southStations.put(new StationData("Pingtung", 1406, 4032).getStationInJSONObj());
    	southStations.put(new StationData("Qiaotou", 1234, 4023).getStationInJSONObj());
    	southStations.put(new StationData("Shalun", 5102, 4049).getStationInJSONObj());
    	southStations.put(new StationData("Shanhua", 1225, 4012).getStationInJSONObj());
    	southStations.put(new StationData("Shuishang", 1217, 4004).getStationInJSONObj());
    	southStations.put(new StationData("Tainan", 1228, 4017).getStationInJSONObj());
    	southStations.put(new StationData("Xinshi", 1226, 4014).getStationInJSONObj());
    	southStations.put(new StationData("Xinying", 1220, 4007).getStationInJSONObj());
    	southStations.put(new StationData("Xinzuoying", 1242, 4025).getStationInJSONObj());
    	southStations.put(new StationData("Xishi", 1409, 4035).getStationInJSONObj());
    	southStations.put(new StationData("Yongkang", 1227, 4015).getStationInJSONObj());
    	southStations.put(new StationData("Zhenan", 1414, 4040).getStationInJSONObj());
    	southStations.put(new StationData("Zhongzhou", 1230, 4019).getStationInJSONObj());
    	southStations.put(new StationData("Zhutian", 1410, 4036).getStationInJSONObj());
    	southStations.put(new StationData("Zuoying", 1236, 4026).getStationInJSONObj());
    	
    	// Entries in this array produce a "from4" or "to4" parameter, since getZoneNumber maps
    	// "East" to 4.
    	eastStations.put(new StationData("Antung", 1620, 1020).getStationInJSONObj());
    	eastStations.put(new StationData("Beipu", 1714, 1037).getStationInJSONObj());
    	eastStations.put(new StationData("Chishang", 1624, 1016).getStationInJSONObj());
    	eastStations.put(new StationData("Chongde", 1711, 1040).getStationInJSONObj());
    	eastStations.put(new StationData("Dafu", 1613, 1025).getStationInJSONObj());
    	eastStations.put(new StationData("Dali", 1812, 1063).getStationInJSONObj());
    	eastStations.put(new StationData("Dawu", 1508, 1001).getStationInJSONObj());
    	eastStations.put(new StationData("Daxi", 1813, 1062).getStationInJSONObj());
    	eastStations.put(new StationData("Dingpu", 1817, 1058).getStationInJSONObj());
    	eastStations.put(new StationData("Dongao", 1704, 1046).getStationInJSONObj());
    	eastStations.put(new StationData("Dongli", 1621, 1019).getStationInJSONObj());
    	eastStations.put(new StationData("Dongshan", 1824, 1051).getStationInJSONObj());
    	eastStations.put(new StationData("Dongzhu", 1622, 1018).getStationInJSONObj());
    	eastStations.put(new StationData("Erjie", 1821, 1054).getStationInJSONObj());
    	eastStations.put(new StationData("Fenglin", 1610, 1028).getStationInJSONObj());
    	eastStations.put(new StationData("Fengtian", 1607, 1031).getStationInJSONObj());
    	eastStations.put(new StationData("Fuli", 1623, 1017).getStationInJSONObj());
    	eastStations.put(new StationData("Fuyuan", 1614, 1024).getStationInJSONObj());
    	eastStations.put(new StationData("Guangfu", 1612, 1026).getStationInJSONObj());
    	eastStations.put(new StationData("Guanshan", 1626, 1014).getStationInJSONObj());
    	eastStations.put(new StationData("Guishan", 1814, 1061).getStationInJSONObj());
    	eastStations.put(new StationData("Guzhuang", 1507, 1000).getStationInJSONObj());
    	eastStations.put(new StationData("Haiduan", 1625, 1015).getStationInJSONObj());
    	eastStations.put(new StationData("Hanben", 1708, 1043).getStationInJSONObj());
    	eastStations.put(new StationData("Heping", 1709, 1042).getStationInJSONObj());
    	eastStations.put(new StationData("Heren", 1710, 1041).getStationInJSONObj());
    	eastStations.put(new StationData("Hualien", 1715, 1036).getStationInJSONObj());
    	eastStations.put(new StationData("Jian", 1602, 1035).getStationInJSONObj());
    	eastStations.put(new StationData("Jiaoxi", 1818, 1057).getStationInJSONObj());
    	eastStations.put(new StationData("Jingmei", 1713, 1038).getStationInJSONObj());
    	eastStations.put(new StationData("Jinlun", 1512, 1004).getStationInJSONObj());
    	eastStations.put(new StationData("Kangle", 1517, 1007).getStationInJSONObj());
    	eastStations.put(new StationData("Longxi", 1510, 1002).getStationInJSONObj());
    	eastStations.put(new StationData("Luodong", 1823, 1052).getStationInJSONObj());
    	eastStations.put(new StationData("Luye", 1630, 1010).getStationInJSONObj());
    	eastStations.put(new StationData("na", 1511, 1003).getStationInJSONObj());
    	eastStations.put(new StationData("Nanao", 1705, 1045).getStationInJSONObj());
    	eastStations.put(new StationData("Nanping", 1609, 1029).getStationInJSONObj());
    	eastStations.put(new StationData("Pinghe", 1605, 1033).getStationInJSONObj());
    	eastStations.put(new StationData("Ruihe", 1628, 1012).getStationInJSONObj());
    	eastStations.put(new StationData("Ruisui", 1616, 1023).getStationInJSONObj());
    	eastStations.put(new StationData("Ruiyuan", 1629, 1011).getStationInJSONObj());
    	eastStations.put(new StationData("Sanmin", 1617, 1022).getStationInJSONObj());
    	eastStations.put(new StationData("Shanli", 1631, 1009).getStationInJSONObj());
    	eastStations.put(new StationData("Shicheng", 1811, 1064).getStationInJSONObj());
    	eastStations.put(new StationData("Shoufeng", 1606, 1032).getStationInJSONObj());
    	eastStations.put(new StationData("Sicheng", 1819, 1056).getStationInJSONObj());
    	eastStations.put(new StationData("Suao", 1827, 1048).getStationInJSONObj());
    	eastStations.put(new StationData("Suaoxin", 1826, 1049).getStationInJSONObj());
    	eastStations.put(new StationData("Taimali", 1514, 1005).getStationInJSONObj());
    	eastStations.put(new StationData("Taitung", 1632, 1008).getStationInJSONObj());
    	eastStations.put(new StationData("Toucheng", 1816, 1059).getStationInJSONObj());
    	eastStations.put(new StationData("Waiao", 1815, 1060).getStationInJSONObj());
    	eastStations.put(new StationData("Wanrong", 1611, 1027).getStationInJSONObj());
    	eastStations.put(new StationData("Wuta", 1706, 1044).getStationInJSONObj());
    	eastStations.put(new StationData("Xikou", 1608, 1030).getStationInJSONObj());
    	eastStations.put(new StationData("Xincheng", 1712, 1039).getStationInJSONObj());
    	eastStations.put(new StationData("Xinma", 1825, 1050).getStationInJSONObj());
    	eastStations.put(new StationData("Yilan", 1820, 1055).getStationInJSONObj());
    	eastStations.put(new StationData("Yongle", 1703, 1047).getStationInJSONObj());
    	eastStations.put(new StationData("Yuemei", 1627, 1013).getStationInJSONObj());
    	eastStations.put(new StationData("Yuli", 1619, 1021).getStationInJSONObj());
    	eastStations.put(new StationData("Zhiben", 1516, 1006).getStationInJSONObj());
    	eastStations.put(new StationData("Zhixue", 1604, 1034).getStationInJSONObj());
    	eastStations.put(new StationData("Zhongli", 1822, 1053).getStationInJSONObj());
    	
    	// put all stations in an array
    	allZoneStations.put(new StationData("Antung", 1620, 1020).getStationInJSONObj());
    	// The combined list shown when "All" is checked. setZoneOfStations skips it, so any code
    	// picked from it must also be present in one of the zone arrays for the Search button's
    	// lookup to succeed.
    	allZoneStations.put(new StationData("Badu", 1002, 2011).getStationInJSONObj());
    	allZoneStations.put(new StationData("Baishatun", 1107, 3006).getStationInJSONObj());
    	allZoneStations.put(new StationData("Balin", 1224, 4011).getStationInJSONObj());
    	allZoneStations.put(new StationData("Banqiao", 1011, 2019).getStationInJSONObj());
    	allZoneStations.put(new StationData("Baoan", 1229, 4018).getStationInJSONObj());
    	allZoneStations.put(new StationData("Beipu", 1714, 1037).getStationInJSONObj());
    	allZoneStations.put(new StationData("Chang Jung Christian University", 5101, 4048).getStationInJSONObj());
    	allZoneStations.put(new StationData("Changhua", 1120, 3034).getStationInJSONObj());
    	allZoneStations.put(new StationData("Chaozhou", 1411, 4037).getStationInJSONObj());
    	allZoneStations.put(new StationData("Checheng", 2707, 3052).getStationInJSONObj());
    	allZoneStations.put(new StationData("Chenggong", 1321, 3024).getStationInJSONObj());
    	allZoneStations.put(new StationData("Chiayi", 1215, 4003).getStationInJSONObj());
    	allZoneStations.put(new StationData("Chishang", 1624, 1016).getStationInJSONObj());
    	allZoneStations.put(new StationData("Chongde", 1711, 1040).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dacun", 1240, 3036).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dadu", 1117, 3022).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dafu", 1613, 1025).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dahu", 1231, 4020).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dahua", 1903, 2041).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dajia", 1112, 3017).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dali", 1812, 1063).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dalin", 1213, 4000).getStationInJSONObj());
    	allZoneStations.put(new StationData("Daqiao", 1239, 4016).getStationInJSONObj());
    	allZoneStations.put(new StationData("Daqing", 1322, 3031).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dashan", 1104, 3003).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dawu", 1508, 1001).getStationInJSONObj());
    	allZoneStations.put(new StationData("Daxi", 1813, 1062).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dingpu", 1817, 1058).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dongao", 1704, 1046).getStationInJSONObj());
    	allZoneStations.put(new StationData("Donghai", 1417, 4043).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dongli", 1621, 1019).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dongshan", 1824, 1051).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dongzhu", 1622, 1018).getStationInJSONObj());
    	allZoneStations.put(new StationData("Douliu", 1210, 3044).getStationInJSONObj());
    	allZoneStations.put(new StationData("Dounan", 1211, 3045).getStationInJSONObj());
    	allZoneStations.put(new StationData("Erjie", 1821, 1054).getStationInJSONObj());
    	allZoneStations.put(new StationData("Ershui", 1207, 3041).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fangliao", 1418, 4044).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fangshan", 1504, 4047).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fengfu", 1304, 3011).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fenglin", 1610, 1028).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fengshan", 1402, 4028).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fengtian", 1607, 1031).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fengyuan", 1317, 3027).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fugang", 1020, 2029).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fugui", 2209, 2052).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fuli", 1623, 1017).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fulong", 1810, 2000).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fuyuan", 1614, 1024).getStationInJSONObj());
    	allZoneStations.put(new StationData("Fuzhou", 1032, 2020).getStationInJSONObj());
    	allZoneStations.put(new StationData("Gangshan", 1233, 4022).getStationInJSONObj());
    	allZoneStations.put(new StationData("Gongliao", 1809, 2001).getStationInJSONObj());
    	allZoneStations.put(new StationData("Guangfu", 1612, 1026).getStationInJSONObj());
    	allZoneStations.put(new StationData("Guanshan", 1626, 1014).getStationInJSONObj());
    	allZoneStations.put(new StationData("Guilai", 1407, 4033).getStationInJSONObj());
    	allZoneStations.put(new StationData("Guishan", 1814, 1061).getStationInJSONObj());
    	allZoneStations.put(new StationData("Guzhuang", 1507, 1000).getStationInJSONObj());
    	allZoneStations.put(new StationData("Haiduan", 1625, 1015).getStationInJSONObj());
    	allZoneStations.put(new StationData("Hanben", 1708, 1043).getStationInJSONObj());
    	allZoneStations.put(new StationData("Hengshan", 2206, 2049).getStationInJSONObj());
    	allZoneStations.put(new StationData("Heping", 1709, 1042).getStationInJSONObj());
    	allZoneStations.put(new StationData("Heren", 1710, 1041).getStationInJSONObj());
    	allZoneStations.put(new StationData("Hexing", 2208, 2051).getStationInJSONObj());
    	allZoneStations.put(new StationData("Houbi", 1219, 4006).getStationInJSONObj());
    	allZoneStations.put(new StationData("Houli", 1315, 3026).getStationInJSONObj());
    	allZoneStations.put(new StationData("Houlong", 1105, 3004).getStationInJSONObj());
    	allZoneStations.put(new StationData("Houtong", 1805, 2005).getStationInJSONObj());
    	allZoneStations.put(new StationData("Houzhuang", 1403, 4029).getStationInJSONObj());
    	allZoneStations.put(new StationData("Hsinchu", 1025, 2034).getStationInJSONObj());
    	allZoneStations.put(new StationData("Hualien", 1715, 1036).getStationInJSONObj());
    	allZoneStations.put(new StationData("Huatan", 1202, 3035).getStationInJSONObj());
    	allZoneStations.put(new StationData("Hukou", 1021, 2030).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jiabei", 1241, 4002).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jiadong", 1416, 4042).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jialu", 1502, 4045).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jian", 1602, 1035).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jiaoxi", 1818, 1057).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jiji", 2705, 3050).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jingmei", 1713, 1038).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jingtong", 1908, 2036).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jinlun", 1512, 1004).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jiuqutang", 1404, 4030).getStationInJSONObj());
    	allZoneStations.put(new StationData("Jiuzantou", 2207, 2050).getStationInJSONObj());
    	allZoneStations.put(new StationData("Kanding", 1412, 4038).getStationInJSONObj());
    	allZoneStations.put(new StationData("Kangle", 1517, 1007).getStationInJSONObj());
    	allZoneStations.put(new StationData("Kaohsiung", 1238, 4027).getStationInJSONObj());
    	allZoneStations.put(new StationData("Keelung", 1001, 2009).getStationInJSONObj());
    	allZoneStations.put(new StationData("Linbian", 1415, 4041).getStationInJSONObj());
    	allZoneStations.put(new StationData("Linfengying", 1222, 4009).getStationInJSONObj());
    	allZoneStations.put(new StationData("Lingjiao", 1906, 2038).getStationInJSONObj());
    	allZoneStations.put(new StationData("Linluo", 1408, 4034).getStationInJSONObj());
    	allZoneStations.put(new StationData("Linnei", 1208, 3042).getStationInJSONObj());
    	allZoneStations.put(new StationData("Liujia", 2214, 2045).getStationInJSONObj());
    	allZoneStations.put(new StationData("Liukuaicuo", 1405, 4031).getStationInJSONObj());
    	allZoneStations.put(new StationData("Liuying", 1221, 4008).getStationInJSONObj());
    	allZoneStations.put(new StationData("Longgang", 1106, 3005).getStationInJSONObj());
    	allZoneStations.put(new StationData("Longjing", 1116, 3021).getStationInJSONObj());
    	allZoneStations.put(new StationData("Longquan", 2704, 3049).getStationInJSONObj());
    	allZoneStations.put(new StationData("Longtian", 1223, 4010).getStationInJSONObj());
    	allZoneStations.put(new StationData("Longxi", 1510, 1002).getStationInJSONObj());
    	allZoneStations.put(new StationData("Luodong", 1823, 1052).getStationInJSONObj());
    	allZoneStations.put(new StationData("Luye", 1630, 1010).getStationInJSONObj());
    	allZoneStations.put(new StationData("Luzhu", 1232, 4021).getStationInJSONObj());
    	allZoneStations.put(new StationData("Miaoli", 1305, 3012).getStationInJSONObj());
    	allZoneStations.put(new StationData("Minxiong", 1214, 4001).getStationInJSONObj());
    	allZoneStations.put(new StationData("Mudan", 1807, 2003).getStationInJSONObj());
    	allZoneStations.put(new StationData("na", 1511, 1003).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanao", 1705, 1045).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nangang", 1006, 2015).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanjing", 1218, 4005).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanke", 1244, 4013).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanping", 1609, 1029).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanshi", 1307, 3013).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanzhou", 1413, 4039).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nanzi", 1235, 4024).getStationInJSONObj());
    	allZoneStations.put(new StationData("Neili", 1016, 2025).getStationInJSONObj());
    	allZoneStations.put(new StationData("Neishi", 1503, 4046).getStationInJSONObj());
    	allZoneStations.put(new StationData("Neiwan", 2210, 2053).getStationInJSONObj());
    	allZoneStations.put(new StationData("North Hsinchu", 1024, 2033).getStationInJSONObj());
    	allZoneStations.put(new StationData("Nuannuan", 1802, 2008).getStationInJSONObj());
    	allZoneStations.put(new StationData("Pinghe", 1605, 1033).getStationInJSONObj());
    	allZoneStations.put(new StationData("Pingtung", 1406, 4032).getStationInJSONObj());
    	allZoneStations.put(new StationData("Pingxi", 1907, 2037).getStationInJSONObj());
    	allZoneStations.put(new StationData("Puxin", 1018, 2027).getStationInJSONObj());
    	allZoneStations.put(new StationData("Qiaotou", 1234, 4023).getStationInJSONObj());
    	allZoneStations.put(new StationData("Qiding", 1027, 3000).getStationInJSONObj());
    	allZoneStations.put(new StationData("Qidu", 1003, 2012).getStationInJSONObj());
    	allZoneStations.put(new StationData("Qingshui", 1114, 3019).getStationInJSONObj());
    	allZoneStations.put(new StationData("Rinan", 1111, 3016).getStationInJSONObj());
    	allZoneStations.put(new StationData("Ronghua", 2211, 2047).getStationInJSONObj());
    	allZoneStations.put(new StationData("Ruifang", 1804, 2006).getStationInJSONObj());
    	allZoneStations.put(new StationData("Ruihe", 1628, 1012).getStationInJSONObj());
    	allZoneStations.put(new StationData("Ruisui", 1616, 1023).getStationInJSONObj());
    	allZoneStations.put(new StationData("Ruiyuan", 1629, 1011).getStationInJSONObj());
    	allZoneStations.put(new StationData("Sandiaoling", 1806, 2004).getStationInJSONObj());
    	allZoneStations.put(new StationData("Sankeng", 1029, 2010).getStationInJSONObj());
    	allZoneStations.put(new StationData("Sanmin", 1617, 1022).getStationInJSONObj());
    	allZoneStations.put(new StationData("Sanyi", 1310, 3015).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shalu", 1115, 3020).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shalun", 5102, 4049).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shangyuan", 2204, 2046).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shanhua", 1225, 4012).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shanjia", 1013, 2022).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shanli", 1631, 1009).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shetou", 1205, 3039).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shibo (Qianjia)", 2212, 2042).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shicheng", 1811, 1064).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shifen", 1904, 2040).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shigui", 1212, 3046).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shiliu", 1209, 3043).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shoufeng", 1606, 1032).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shuangxi", 1808, 2002).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shuili", 2706, 3051).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shuishang", 1217, 4004).getStationInJSONObj());
    	allZoneStations.put(new StationData("Shulin", 1012, 2021).getStationInJSONObj());
    	allZoneStations.put(new StationData("Sicheng", 1819, 1056).getStationInJSONObj());
    	allZoneStations.put(new StationData("Sijiaoting", 1803, 2007).getStationInJSONObj());
    	allZoneStations.put(new StationData("Songshan", 1007, 2016).getStationInJSONObj());
    	allZoneStations.put(new StationData("Suao", 1827, 1048).getStationInJSONObj());
    	allZoneStations.put(new StationData("Suaoxin", 1826, 1049).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taian", 1314, 3025).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taichung", 1319, 3030).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taichung Port", 1113, 3018).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taimali", 1514, 1005).getStationInJSONObj());
    	allZoneStations.put(new StationData("Tainan", 1228, 4017).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taipei", 1008, 2017).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taitung", 1632, 1008).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taiyuan", 1323, 3029).getStationInJSONObj());
    	allZoneStations.put(new StationData("Tanwen", 1102, 3002).getStationInJSONObj());
    	allZoneStations.put(new StationData("Tanzi", 1318, 3028).getStationInJSONObj());
    	allZoneStations.put(new StationData("Taoyuan", 1015, 2024).getStationInJSONObj());
    	allZoneStations.put(new StationData("Tianzhong", 1206, 3040).getStationInJSONObj());
    	allZoneStations.put(new StationData("Tongluo", 1308, 3014).getStationInJSONObj());
    	allZoneStations.put(new StationData("Tongxiao", 1109, 3008).getStationInJSONObj());
    	allZoneStations.put(new StationData("Toucheng", 1816, 1059).getStationInJSONObj());
    	allZoneStations.put(new StationData("Waiao", 1815, 1060).getStationInJSONObj());
    	allZoneStations.put(new StationData("Wanggu", 1905, 2039).getStationInJSONObj());
    	allZoneStations.put(new StationData("Wanhua", 1009, 2018).getStationInJSONObj());
    	allZoneStations.put(new StationData("Wanrong", 1611, 1027).getStationInJSONObj());
    	allZoneStations.put(new StationData("Wudu", 1004, 2013).getStationInJSONObj());
    	allZoneStations.put(new StationData("Wuri", 1320, 3032).getStationInJSONObj());
    	allZoneStations.put(new StationData("Wuta", 1706, 1044).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xiangshan", 1026, 2035).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xikou", 1608, 1030).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xincheng", 1712, 1039).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinfeng", 1022, 2031).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinma", 1825, 1050).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinpu", 1108, 3007).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinshi", 1226, 4014).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinwuri", 1324, 3033).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinying", 1220, 4007).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xinzuoying", 1242, 4025).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xishi", 1409, 4035).getStationInJSONObj());
    	allZoneStations.put(new StationData("Xizhi", 1005, 2014).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yangmei", 1019, 2028).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yilan", 1820, 1055).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yingge", 1014, 2023).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yongjing", 1204, 3038).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yongkang", 1227, 4015).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yongle", 1703, 1047).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yuanli", 1110, 3009).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yuanlin", 1203, 3037).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yuanquan", 2702, 3047).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yuemei", 1627, 1013).getStationInJSONObj());
    	allZoneStations.put(new StationData("Yuli", 1619, 1021).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zaoqiao", 1302, 3010).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhenan", 1414, 4040).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhiben", 1516, 1006).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhixue", 1604, 1034).getStationInJSONObj());
    	// Two entries share the name "Zhongli": 1822 (East) and 1017 (North). Only the code tells
    	// them apart in lookups and in the same-station check.
    	allZoneStations.put(new StationData("Zhongli", 1822, 1053).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhongli", 1017, 2026).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhongzhou", 1230, 4019).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhubei", 1023, 2032).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhudong", 2205, 2048).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhuifen", 1118, 3023).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhuke (Xinzhuang)", 2213, 2043).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhunan", 1028, 3001).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhuoshui", 2703, 3048).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhutian", 1410, 4036).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zhuzhong", 2203, 2044).getStationInJSONObj());
    	allZoneStations.put(new StationData("Zuoying", 1236, 4026).getStationInJSONObj());
    	Log.i("mydebug", "~~~ all stations assigned");
    	try {
			// The arrays are stored under exactly the names getSelectedZone returns, so the
			// checked radio option is also the key into allStations.
			allStations.put("North", northStations);
			allStations.put("Middle", middleStations);
			allStations.put("South", southStations);
			allStations.put("East", eastStations);
			allStations.put("All", allZoneStations);
			Log.i("mydebug", "~~~ put all zones in allStations");
			// Must come after all five puts, because it walks the keys of allStations.
			setZoneOfStations();
			// Logs how many entries each zone array and the combined array hold.
			Log.d("mydebug", "There are " + northStations.length() + " stations in North.");
			Log.d("mydebug", "There are " + middleStations.length() + " stations in Middle.");
			Log.d("mydebug", "There are " + southStations.length() + " stations in South.");
			Log.d("mydebug", "There are " + eastStations.length() + " stations in East.");
			Log.d("mydebug", "There are " + allZoneStations.length() + " stations in TRA.");
		} catch (Exception ex) {
        }
    	
    	// Assign main station in each zone for automatically reassigning the departed station or the destination station
    	mainStationInZone = new HashMap<String, Integer>();
    	// Main stations by code: 1008 (Taipei), 1319 (Taichung), 1238 (Kaohsiung) and 1715
    	// (Hualien). Each sits in its own zone's array, so after a reset the station passes the
    	// zone test and has a name in zoneOfStation.
    	mainStationInZone.put("North", 1008);
    	mainStationInZone.put("Middle", 1319);
    	mainStationInZone.put("South", 1238);
    	mainStationInZone.put("East", 1715);
    }
    
    private String addZero(int num) {
    	// Pads values below 10 with a leading zero: 7 gives "07" and 12 gives "12". Search uses it
    	// for the hours, minutes, month and day.
    	return num < 10 ? "0" + num : "" + num;
    }
    
	/**
	 * Holds one table entry only long enough to turn it into the JSON object stored in
	 * allStations. As a non-static inner class, each instance also keeps a reference to the
	 * activity.
	 */
	private class StationData {
		String name;
		int code;
		int posCode;
		
		public StationData(String name, int code, int posCode) {
			this.name = name;
			this.code = code;
			this.posCode = posCode;
		}
		
		/**
		 * The picker, setZoneOfStations and getSelectedStation read the keys "station" and "code"
		 * by name, so renaming either key here breaks those readers.
		 */
		public JSONObject getStationInJSONObj() {
			JSONObject jsonObj = new JSONObject();
			// Any exception is swallowed, and the object is returned with whatever keys were put
			// before the failure.
			try {
				jsonObj.put("station", name);
				jsonObj.put("code", code);
				jsonObj.put("posCode", posCode);
			} catch (Exception ex) {}
			
			return jsonObj;
		}
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Starts a Flurry session with the key from TrackerManager, then passes "TRA_Query" to
	    // reportNavigatingViewName.
	    FlurryAgent.onStartSession(this, TrackerManager.flurryApplicationKey);
	    TrackerManager.reportNavigatingViewName("TRA_Query");
	  }

	  @Override
	  protected void onStop() {
	    // Ends the Flurry session started in onStart, keeping the two calls paired for each
	    // visible period of the screen.
	    FlurryAgent.onEndSession(this);
	    super.onStop();
	  }
	  
	  @Override
	protected void onPause() {
		// Passes the same "TRA_Query" label used in onStart to reportLeaveViewName.
		TrackerManager.reportLeaveViewName("TRA_Query");
		super.onPause();
	}
}
