/*
 * Shows one of several list screens, chosen by the integer "LPType" extra of the launching Intent.
 * onCreate turns that integer into an LPType and keeps the optional Serializable "params" map. The
 * loadListData override then picks one loader for that type. A loader either builds fixed entries,
 * reads rows from SQLite through Global.dbHelper, or sends a NetworkTool request whose reply comes
 * back to httpDataGotten, which picks its branch by a string tag. Each loader fills the inherited
 * itemListArr and rebinds mainListView, setting target fields on the items. One shared MediaPlayer
 * plays pronunciation MP3s: they are cached on disk and downloaded by an AsyncTask the first time.
 * Lifecycle hooks report view enter and leave names, and start and end Flurry sessions.
 */
package phonegap.life_at_taichung2;

import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LPGeneralActivity extends LPActivity implements DownloadFileResponse, NetworkToolResponse {
	
	/**
	 * Screens are chosen by position: onCreate indexes values() with the Intent integer.
	 * Reordering or inserting constants therefore changes which screen a given number opens. A
	 * number outside 0..15 throws ArrayIndexOutOfBoundsException.
	 */
	enum LPType{
		LPTypeDefault,
		LPTypeTransportationEntry,
		LPTypeCityTour,
		LPTypeCityNews,
		LPTypeEnglishServiceCategoryList,
		LPTypeEnglishServiceList,
		LPTypeHowToSpeak,
		LPTypeHowToSpeakSentences,
		LPTypeCityGovernmentEntry,
		LPTypeHowDoI,
		LPTypeWhereToGo,
		LPTypeTHSRResult,
		LPTypeTRAResult,
		LPTypeEvents,
		LPTypeBusLines,
		LPTypeBus
	}
	
	private LPType lpType;
	private MediaPlayer mediaPlayer;
	/**
	 * Tour units read from tour_unit, one per category button; the list is reused and cleared on
	 * each reload.
	 */
	private ArrayList<UnitData> units;
	/**
	 * Position in units of the selected tour unit; it starts at the first unit and changes only
	 * through a button click.
	 */
	private int curUnitIndex = 0;
	/**
	 * Inputs for the current screen, such as categoryId, lineNum and direction, or the THSR and
	 * TRA query fields; never null after onCreate.
	 */
	private HashMap<String, Object> params;
	private DatePickerDialog dpd;
	private int year;
	/**
	 * Kept 1-based (January is 1), unlike Calendar.MONTH and DatePicker, which are 0-based; every
	 * conversion adds or subtracts 1.
	 */
	private int month;
	private int day;
	/**
	 * Calendar behind the shown events date; the prev and next buttons move it by one day, and
	 * year, month and day are re-read from it after each move.
	 */
	private Calendar calToday;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		Intent intent=getIntent();
		// A missing extra gives 0, which maps to LPTypeDefault, and loadListData does nothing for
		// that type.
		lpType=LPType.values()[intent.getIntExtra("LPType", 0)];	
		Log.d("mydebug", "lpType = " + lpType + " in LPGeneralActivity");
		// Without a "params" extra an empty map is used, so later params.get calls return null
		// rather than failing on a null map.
		if(intent.getSerializableExtra("params")!=null)
			params = (HashMap<String, Object>) intent.getSerializableExtra("params");
		else
			params = new HashMap<String, Object>();
		// lpType and params are assigned before the base onCreate runs; the list listener and the
		// player are set up after it returns.
		super.onCreate(savedInstanceState);
        setListViewItemEventListener();
        // Created once per screen; playMP3 and processFinish reuse it, and onDestroy releases it.
        mediaPlayer = new MediaPlayer();
        reportNavigatingEvent();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Stopping and resetting puts the player back in its idle state; the key event still
			// goes to super, so the normal back action follows.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void loadListData(){
		// Exactly one loader runs per type; LPTypeDefault falls to default and leaves the list
		// empty.
		switch(lpType){
			case LPTypeBusLines:{
				loadBusLines();
				break;
			}
			case LPTypeEvents:{
				// The cached rows for today are shown first from the database; refreshEvents then
				// fetches the feed, and saveEventsToDB rewrites the table and reloads the list.
				loadEvents(true);
				refreshEvents(null);
				break;
			}
			case LPTypeCityNews:{
				loadCityNews();
				break;
			}
			case LPTypeTransportationEntry:{
				loadTransportationEntryList();
				break;
			}
			case LPTypeCityTour:{
				loadCityTourUnits();
				break;
			}
			case LPTypeEnglishServiceCategoryList:{
				loadEnglishServiceCategoryList();
				break;
			}
			case LPTypeEnglishServiceList:{
				loadEnglishServiceEmblemStores();
				break;
			}
			case LPTypeHowToSpeak:{
				loadHowToSpeakEntry();
				break;
			}
			case LPTypeHowToSpeakSentences:{
				loadHowToSpeakSentences();
				break;
			}
			case LPTypeCityGovernmentEntry:{
				loadCityGovernmentEntryList();
				break;
			}
			case LPTypeHowDoI:{
				loadHowDoIList();
				break;
			}
			case LPTypeWhereToGo:{
				loadWhereToGo();
				break;
			}
			case LPTypeTHSRResult:{
				queryTHSR();
				break;
			}
			case LPTypeTRAResult:{
				queryTRA();
				break;
			}
			case LPTypeBus:{
				queryBus();
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Each type reports a view name; onPause reports the same names on leave, so a new type needs
	 * matching entries in both switches.
	 */
	private void reportNavigatingEvent() {
		switch(lpType){
			case LPTypeBusLines:{
				TrackerManager.reportNavigatingViewName("BusRouteList");
				break;
			}
			case LPTypeEvents:{
				TrackerManager.reportNavigatingViewName("Event");
				break;
			}
			case LPTypeCityNews:{
				TrackerManager.reportNavigatingViewName("NewsList");
				break;
			}
			case LPTypeTransportationEntry:{
				TrackerManager.reportNavigatingViewName("TransportationEntry");
				break;
			}
			case LPTypeCityTour:{
				TrackerManager.reportNavigatingViewName("CityTourList");
				break;
			}
			case LPTypeEnglishServiceCategoryList:{
				TrackerManager.reportNavigatingViewName("EmblemCategoryList");
				break;
			}
			case LPTypeEnglishServiceList:{
				TrackerManager.reportNavigatingViewName("EmblemStoreList");
				break;
			}
			case LPTypeHowToSpeak:{
				TrackerManager.reportNavigatingViewName("LearningChineseEntry");
				break;
			}
			case LPTypeHowToSpeakSentences:{
				TrackerManager.reportNavigatingViewName("LearningChineseSentencesEntry");
				break;
			}
			case LPTypeCityGovernmentEntry:{
				TrackerManager.reportNavigatingViewName("CityGovEntry");
				break;
			}
			case LPTypeHowDoI:{
				TrackerManager.reportNavigatingViewName("HowDoIList");
				break;
			}
			case LPTypeWhereToGo:{
				TrackerManager.reportNavigatingViewName("WhereToGoList");
				break;
			}
			case LPTypeTHSRResult:{
				TrackerManager.reportNavigatingViewName("THSR_Result");
				break;
			}
			case LPTypeTRAResult:{
				TrackerManager.reportNavigatingViewName("TRA_Result");
				break;
			}
			case LPTypeBus:{
				TrackerManager.reportNavigatingViewName("BusStops");
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void bindListData(){
		// A new adapter is built on every bind over the shared itemListArr, so the list shows
		// whatever the last loader left in it.
		LPItemAdapter adapter = new LPItemAdapter(this, itemListArr);
        mainListView.setAdapter(adapter);
	}
	
	/**
	 * Train results replace the normal adapter; the first element passed in is the column header
	 * row.
	 */
	private void bindTrainListData(ArrayList<TrainListItem> trainListItems){
		TrainListItemAdapter adapter = new TrainListItemAdapter(this, trainListItems);
		mainListView.setAdapter(adapter);
	}
	
	private void setListViewItemEventListener(){
		mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,long arg3) {
				
			}
		});
	}
	
	private void queryTHSR(){
		// The progress bar is hidden again in httpDataGotten when the reply arrives.
		progressBar.setVisibility(View.VISIBLE);
    	Log.d("mydebug", "in queryTHSR()");
		// this.params holds the intent values, and queryParams is the outgoing query.
		HashMap<String,String> queryParams=new HashMap<String,String>();
		String [] paramNames=new String[]{
				"FromOrDest",
				"TimeTable",
				"sDate",
				"from" ,
				"to"};
		try{
			for(int i=0;i<paramNames.length;i++){
				Log.d("mydebug", paramNames[i]+" = "+this.params.get(paramNames[i]));
				// Each of the five names is copied as is; a key missing from params puts null into
				// the query, and a value that is not a String throws ClassCastException, which the
				// catch below logs.
				queryParams.put(paramNames[i], (String)this.params.get(paramNames[i]));
			}
			NetworkTool networkTool=new NetworkTool();
	        networkTool.delegate = this;
	        // The tag sends the reply to the THSR branch of httpDataGotten, which expects dataType
	        // "JSON" and a "result" array.
	        networkTool.tag="THSR";
	        networkTool.getJSONData(Global.service_THSR, "GET", queryParams);
		}
		catch(Exception ex){
			Log.e("mydebug", "ex:"+ex.toString());
		}
	}
	
	private void queryTRA(){
		progressBar.setVisibility(View.VISIBLE);
		HashMap<String,String> queryParams=new HashMap<String,String>();
		String [] paramNames=new String[]{		
				"Date",
				"Dep",
				"carclass",
				"eTime",
				"sTime"};
		try{
			for(int i=0;i<paramNames.length;i++){
				Log.d("mydebug", paramNames[i]+" = "+this.params.get(paramNames[i]));
				queryParams.put(paramNames[i], (String)this.params.get(paramNames[i]));
			}
			// Up to four optional legs (from1/to1 through from4/to4) are added only when present.
			// For example, params holding from1, to1 and from2 add just those three keys.
			for (int i = 1; i <= 4; i ++) {
				if (this.params.get("from" + i) != null)
					queryParams.put("from" + i, (String) this.params.get("from" + i));
				if (this.params.get("to" + i) != null)
					queryParams.put("to" + i, (String) this.params.get("to" + i));
			}
			NetworkTool networkTool=new NetworkTool();
	        networkTool.delegate = this;
	        networkTool.tag="TRA";
	        networkTool.getJSONData(Global.service_TRA, "GET", queryParams);
		}
		catch(Exception ex){
			Log.e("mydebug", "ex:"+ex.toString());
		}
	}
	
	private void queryBus(){
		progressBar.setVisibility(View.VISIBLE);
		Log.d("mydebug", "queryBus()");
		// lineNum and direction come from the route items built in loadBusLines.
		String lineNum = (String) this.params.get("lineNum");
		String direction = (String) this.params.get("direction");
		Log.d("mydebug", "lineNum:"+lineNum+",direction:"+direction);
		HashMap<String,String> queryParams=new HashMap<String,String>();
		queryParams.put("Routename", lineNum);
		// "go" maps to Goback "1"; any other value, including "back", maps to "2". direction must
		// be present, since equals on null throws NullPointerException here.
		queryParams.put("Goback", direction.equals("go") ? "1":"2");
		NetworkTool networkTool=new NetworkTool();
        networkTool.delegate = this;
        networkTool.tag="BusStop";
        // Unlike the train queries, this asks for a JSON array; the "BusStop" branch accepts only
        // dataType "JSONArray".
        networkTool.getJSONArray(Global.service_getBusStops, "GET",queryParams);
	}
	
	private void loadCityTourUnits() {
		// Without a database helper nothing is read, and the category row and the list stay as
		// they were.
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("tour_unit", new String[] {"tour_unitid", "unit_name" }, null, null, null, null, "tour_unitid");
			if (units == null)
				units = new ArrayList<UnitData>();
			else
				units.clear();

			while (cur.moveToNext()) {
				String unitId = cur.getString(cur.getColumnIndex("tour_unitid"));
				String unitName = cur.getString(cur.getColumnIndex("unit_name"));
				units.add(new UnitData(unitId, unitName));
			}
			cur.close();
			// Buttons are drawn first so the selected unit is highlighted; loadCityTour then fills
			// the list for curUnitIndex.
			drawUnitButtons();
			loadCityTour();
		}
	}

	private void drawUnitButtons() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.categoryContainer);
		// The whole button row is rebuilt on each change of selection, so styles always follow the
		// current curUnitIndex.
		ll.removeAllViews();
		for (int i = 0; i < units.size(); i++) {
			Button btn = new Button(this);
			btn.setText(units.get(i).unitName);
			// Every button except the current one gets selected_rectangle_button with white text;
			// the current one gets rectangle_button with dark grey text.
			if (i != curUnitIndex) {
				btn.setBackgroundResource(R.drawable.selected_rectangle_button);
				btn.setTextColor(Color.WHITE);
			} else {
				btn.setBackgroundResource(R.drawable.rectangle_button);
				btn.setTextColor(0xFF303030);
			}

			btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// The index is stored as a String tag and parsed back on click. A click on the current
			// button does nothing, so no reload happens.
			btn.setTag(String.valueOf(i));
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int tag = Integer.parseInt((String) view.getTag());
					if (tag != curUnitIndex) {
						curUnitIndex = tag;
						drawUnitButtons();
						loadCityTour();
					}
				}
			});
			ll.addView(btn);
		}
	}

	private void loadCityTour() {
		// Guards against an empty unit list or an index left past its end.
		if (units != null && curUnitIndex < units.size()) {
			// Clearing first makes a unit switch replace the items rather than add to them; this
			// happens even when no database helper exists.
			itemListArr.clear();
			if (Global.dbHelper != null) {
				SQLiteDatabase db = Global.dbHelper.getDB();
				String unitId = units.get(curUnitIndex).unitId;
				// Items of the chosen unit, ordered by tour_itemid; each item opens the CityTour
				// detail screen with its itemId.
				Cursor cur = db.query("tour_item", new String[] { "tour_itemid","title", "descriptionAbbr", "imgURL" },"tour_unitid = ?", new String[] { unitId }, null, null,"tour_itemid");
				while (cur.moveToNext()) {
					String itemId = cur.getString(cur.getColumnIndex("tour_itemid"));
					String title = cur.getString(cur.getColumnIndex("title"));
					String descriptionAbbr = cur.getString(cur.getColumnIndex("descriptionAbbr"));
					String imgURL = cur.getString(cur.getColumnIndex("imgURL"));
					ListItem item=new ListItem(title, descriptionAbbr,imgURL);
					item.targetParams.put("itemId", itemId);
					item.targetType=ListItem.TargetType.TargetTypeCP;
					item.targetCPType=CPGeneralActivity.CPType.CityTour;
					itemListArr.add(item);
				}
				cur.close();
				bindListData();
			}
		}
	}
	
	private void loadEnglishServiceCategoryList(){
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			// Ordering by Year then CategoryId keeps each year's rows next to each other, and the
			// grouping below depends on that.
			Cursor cur = db.query("Emblem_category", null, null, null, null, null, "Year, CategoryId");
			String preYear = ""; //defaultYear
			ArrayList<HashMap<String, String>> tmpCategories = new ArrayList<HashMap<String, String>>();
			while (cur.moveToNext()) {
				String year = cur.getString(cur.getColumnIndex("Year"));
				String categoryName = cur.getString(cur.getColumnIndex("Category_name"));
				String categoryId = cur.getString(cur.getColumnIndex("CategoryId"));
				// A year change closes the previous group. The size check stops the first row,
				// where preYear is still "", from adding an empty header. For example, rows
				// (2012,A), (2012,B), (2013,C) produce: header 2012, A, B, header 2013, C.
				if (preYear.equals(year) == false && tmpCategories.size() > 0) {
					// save old year categories into listItem
					addCategoriesIntoListItem(tmpCategories, preYear);
					tmpCategories.clear();
				}
				HashMap<String, String> tmpDict = new HashMap<String, String>();
				tmpDict.put("categoryName", categoryName);
				tmpDict.put("categoryId", categoryId);
				tmpCategories.add(tmpDict);
				preYear = year;
			}
			cur.close();
			// The last group has no following year change, so it is flushed here.
			if (tmpCategories.size() > 0) {
				addCategoriesIntoListItem(tmpCategories, preYear);
				tmpCategories.clear();
			}
			bindListData();
		}
	}
	
	private void addCategoriesIntoListItem(ArrayList<HashMap<String, String>> tmpCategories, String year){
		// The header item carries only the year as its title and no target.
		ListItem item = new ListItem(year, "", null);
		item.itemType = ListItem.ItemType.ItemTypeGroupHeader;
		itemListArr.add(item);
		for(HashMap<String, String> cateDict : tmpCategories){
			String categoryName = cateDict.get("categoryName");
			String categoryId = cateDict.get("categoryId");
			ListItem item2 = new ListItem(categoryName, "", null);
			item2.targetType = ListItem.TargetType.TargetTypeLP;
			item2.targetLPType = LPType.LPTypeEnglishServiceList;
			// The categoryId read here by the store list screen comes from this value.
			item2.targetParams.put("categoryId", categoryId);
			itemListArr.add(item2);
		}
	}
	
	private void loadEnglishServiceEmblemStores(){
		// Set by the category items built in addCategoriesIntoListItem.
		String categoryId = (String) params.get("categoryId");
		Log.d("mydebug", "loadEnglishServiceEmblemStores for categoryId:" + categoryId);
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			// Stores are sorted by Level, then Name; each opens the EngService detail screen with
			// its storeId.
			Cursor cur = db.query("Emblem_store",new String[]{"StoreId", "Name", "Level", "Introduction", "Image"}, "CategoryId = ?", new String[] { categoryId }, null, null, "Level, Name");
			while (cur.moveToNext()) {
				String name = cur.getString(cur.getColumnIndex("Name"));
				String level = cur.getString(cur.getColumnIndex("Level"));
				String introduction = cur.getString(cur.getColumnIndex("Introduction"));
				String imageUrl = cur.getString(cur.getColumnIndex("Image"));
				String storeId = cur.getString(cur.getColumnIndex("StoreId"));
				ListItem item = new ListItem(name, introduction, imageUrl);
				item.targetParams.put("storeId", storeId);
				item.targetType=ListItem.TargetType.TargetTypeCP;
				item.targetCPType=CPGeneralActivity.CPType.EngService;
				itemListArr.add(item);
			}
			cur.close();
			bindListData();
		}
	}
	
	private void loadHowDoIList(){
		Log.d("mydebug", "in loadHowDoIList()");
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("HowDoI", new String[]{"Question", "Unit", "LastUpdate", "Response"}, null, null, null, null, null);
			// Numbering starts at 1 and follows cursor order, giving "1.", "2.", and so on.
			int i = 1;
			while (cur.moveToNext()) {
				String question = cur.getString(cur.getColumnIndex("Question"));
				String lastUpdate = cur.getString(cur.getColumnIndex("LastUpdate"));
				String response = cur.getString(cur.getColumnIndex("Response"));
				ListItem item = new ListItem(question, null, null);
				item.targetType = ListItem.TargetType.TargetTypeCP;
				item.targetCPType = CPGeneralActivity.CPType.HowDoI;
				// The question, date and answer travel in targetParams, so the HowDoI detail
				// screen gets the full text without another query.
				item.targetParams.put("question", question);
				item.targetParams.put("lastUpdate", lastUpdate);
				item.targetParams.put("response", response);
				item.itemNumber = i++ + ".";
				itemListArr.add(item);
			}
			cur.close();
			bindListData();
		}
	}
	
	private void loadWhereToGo(){
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("WhereToGo",new String[]{"dept_name", "abbr_name", "serv_phone", "serv_addr", "longitude", "latitude"}, null, null, null, null, null);
			while (cur.moveToNext()) {
				// Only abbr_name becomes the title; the phone and address go into the item's own
				// fields.
				String title = cur.getString(cur.getColumnIndex("abbr_name"));
				String tel = cur.getString(cur.getColumnIndex("serv_phone"));
				String address = cur.getString(cur.getColumnIndex("serv_addr"));
				double longitude = cur.getDouble(cur.getColumnIndex("longitude"));
				double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
				HashMap<String, Double> location = new HashMap<String, Double>();
				location.put("longitude", longitude);
				location.put("latitude", latitude);
				ListItem item = new ListItem(title, null, null);
				item.tel = tel;
				item.address = address;
				// Coordinates are stored as a map of Double values under "location"; the item sets
				// no target type.
				item.targetParams.put("location", location);
				itemListArr.add(item);
			}
			cur.close();
			bindListData();
		}
	}
	
	private void loadHowToSpeakEntry(){
		ArrayList<ListItem> tmpListItems = new ArrayList<ListItem>();
		tmpListItems.add(new ListItem("Emergency", "", R.drawable.icon_emergency));
		tmpListItems.add(new ListItem("Useful Phrases", "", R.drawable.icon_useful));
		tmpListItems.add(new ListItem("Ordering Food / Drinks", "", R.drawable.icon_food));
		tmpListItems.add(new ListItem("Medical", "", R.drawable.icon_medical));
		tmpListItems.add(new ListItem("Getting Around", "", R.drawable.icon_around));
		tmpListItems.add(new ListItem("Greetings / Manners", "", R.drawable.icon_greetings));
		// categoryId is the position plus one, so the order of the adds fixes the ids 1 to 6 that
		// loadHowToSpeakSentences matches against LearningChinese.categoryId. For example,
		// "Emergency" gets "1" and "Greetings / Manners" gets "6".
		for(int i = 0; i < tmpListItems.size(); i ++){
			ListItem item = tmpListItems.get(i);
			item.targetType = ListItem.TargetType.TargetTypeLP;
			item.targetLPType = LPType.LPTypeHowToSpeakSentences;
			item.targetParams.put("categoryId", String.valueOf(i + 1));
			itemListArr.add(item);
		}
		bindListData();
	}
	
	private void loadHowToSpeakSentences(){
		// Set by an entry built in loadHowToSpeakEntry.
		String categoryId = (String) params.get("categoryId");
		Log.d("mydebug", "categoryId = " + categoryId);
		SQLiteDatabase db = Global.dbHelper.getDB();
		Cursor cur = db.query("LearningChinese", new String[]{"Chinese", "English", "Pronunciation", "MP3File"}, "categoryId = ?", new String[]{categoryId}, null, null, null);
		while(cur.moveToNext()){
			String title = cur.getString(cur.getColumnIndex("English"));
			String chinese = cur.getString(cur.getColumnIndex("Chinese"));
			String pronunciation = cur.getString(cur.getColumnIndex("Pronunciation"));
			String MP3File = cur.getString(cur.getColumnIndex("MP3File"));
			// The secondary text holds the Chinese line and the pronunciation on two lines.
			String translation = chinese + "\n" + pronunciation;
			ListItem item = new ListItem(title, null, null);
			item.title = title;
			item.translation = translation;
			// This names the file that playMP3 looks up under the cachedMP3 directory.
			item.soundFileName = MP3File;
			itemListArr.add(item);
		}
		cur.close();
		bindListData();
	}
	
	private void loadEvents(boolean initDate){
		TextView txtDate = (TextView) findViewById(R.id.txtDate);
		// Only the first call (true) resets the date to today and attaches the listeners; later
		// calls just re-query for the current year, month and day.
		if (initDate) {
			dateSwitchPanel.setVisibility(View.VISIBLE);
			calToday = Calendar.getInstance();
			year = calToday.get(Calendar.YEAR);
			// Calendar.MONTH is 0-based, so March (2) is stored as 3.
			month = calToday.get(Calendar.MONTH) + 1;
			day = calToday.get(Calendar.DAY_OF_MONTH);
			txtDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					showDatePicker();
				}
			});
			
			Button btnPrevDay = (Button) findViewById(R.id.btnPrevDay);
			Button btnNextDay = (Button) findViewById(R.id.btnNextDay);
			btnPrevDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calendar.add rolls over month and year boundaries; for example, January 1
					// minus one day becomes December 31 of the year before.
					calToday.add(Calendar.DAY_OF_YEAR, -1);
					year = calToday.get(Calendar.YEAR);
					month = calToday.get(Calendar.MONTH) + 1;
					day = calToday.get(Calendar.DAY_OF_MONTH);
					// Going back also asks the feed again, with no date; going forward only
					// re-reads the table.
					loadEvents(false);
					// request events data again
					refreshEvents(null);
				}
			});

			btnNextDay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					calToday.add(Calendar.DAY_OF_YEAR, +1);
					year = calToday.get(Calendar.YEAR);
					month = calToday.get(Calendar.MONTH) + 1;
					day = calToday.get(Calendar.DAY_OF_MONTH);
					loadEvents(false);
				}
			});
		}
		// Zero-padded yyyy-MM-dd, for example 2015-03-07. The query compares it as text with
		// from_date and to_date, which gives date order only if those columns use the same padded
		// form.
		String dateStr = year + "-" + addZero(month) + "-" + addZero(day);
		txtDate.setText(dateStr);
		SQLiteDatabase db = Global.dbHelper.getDB();
		try{
			// Selects every event whose stored range covers the shown day.
			Cursor cur = db.query("Events",new String[]{"eventId", "title", "content"},"from_date <= ? and to_date >= ?", new String[]{dateStr, dateStr},null, null, null);
			itemListArr.clear();
			while (cur.moveToNext()) {
				String title = cur.getString(cur.getColumnIndex("title"));
				String content = cur.getString(cur.getColumnIndex("content"));
				String eventId = cur.getString(cur.getColumnIndex("eventId"));
				ListItem item = new ListItem(title, content, null);
				item.targetParams.put("eventId", eventId);
				item.targetType=ListItem.TargetType.TargetTypeCP;
				item.targetCPType=CPGeneralActivity.CPType.Events;
				itemListArr.add(item);
			}
			cur.close();
		}
		catch(Exception ex){
			Log.e("mydebug", "load events from db error:"+ex.toString());
		}
		bindListData();
	}

	private void refreshEvents(String currentDate){
		HashMap<String, String> queryParams = new HashMap<String, String>();
		NetworkTool networkTool = new NetworkTool();
		networkTool.delegate = this;
		networkTool.tag="Events";
		String service = Global.service_events;
		if(currentDate != null)
			service += "&currentdate=" + currentDate;
		// The reply comes back as an XML Document under the "Events" tag and is stored by
		// saveEventsToDB.
		networkTool.getXML(service, "GET", queryParams);
	}
	
	private void showDatePicker() {
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int newYear,
					int monthOfYear, int dayOfMonth) {
				Log.d("mydebug", "onDateSet:" + year + "/" + monthOfYear + "/"
						+ dayOfMonth);
				year = newYear;
				// DatePicker months are 0-based; adding 1 keeps the month field 1-based.
				month = monthOfYear + 1;
				day = dayOfMonth;
				// calToday follows the picked date, so the prev and next buttons continue from it.
				calToday.set(year, monthOfYear, day);
				loadEvents(false);
				// request events data again
				refreshEvents(year + "/" + addZero(month) + "/" + addZero(day));
			}
		};
		// month - 1 converts the stored 1-based month back to the picker's 0-based form.
		dpd = new DatePickerDialog(this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, dateSetListener, year, month - 1, day);
		dpd.setTitle("Pick a Date");
		dpd.show();
	}
	
	private void loadCityNews(){
		SQLiteDatabase db = Global.dbHelper.getDB();
		try{
			// Rows are sorted by newsid descending, so the highest id comes first.
			Cursor cur = db.query("news",new String[]{"newsid", "title", "description_abbr", "imageUrl", "group_name"},null, null,null, null, "newsid desc");
			while (cur.moveToNext()) {
				String title = cur.getString(cur.getColumnIndex("title"));
				String content = cur.getString(cur.getColumnIndex("description_abbr"));
				String newsId = cur.getString(cur.getColumnIndex("newsid"));
				String imageUrl = cur.getString(cur.getColumnIndex("imageUrl"));
				Log.d("mydebug", "news title in db:"+title);
				ListItem item = new ListItem(title, content, imageUrl);
				item.targetParams.put("newsId", newsId);
				item.targetType=ListItem.TargetType.TargetTypeCP;
				item.targetCPType=CPGeneralActivity.CPType.CityNews;
				itemListArr.add(item);
			}
			cur.close();
		}
		catch(Exception ex){
			Log.e("mydebug", "load events from db error:"+ex.toString());
		}
		bindListData();
	}
	
	private void loadBusLines(){
		SQLiteDatabase db = Global.dbHelper.getDB();
		try{
			// Sorted by the LineNum column, while LineNumStr is the text shown and sent on.
			Cursor cur = db.query("BusRoute",new String[]{"LineNum", "LineDesc", "LineNumStr"},null, null, null, null, "LineNum");
			while (cur.moveToNext()) {
				String lineNum = cur.getString(cur.getColumnIndex("LineNumStr"));
				String content = cur.getString(cur.getColumnIndex("LineDesc"));
				// Each route gives two entries, one per direction. For example, a LineDesc of
				// "A-B" becomes "A->B" for go and "A<-B" for back. A null LineDesc throws, and the
				// catch ends the loop, so only the routes read before it are bound.
				ListItem itemGo = new ListItem(lineNum, content.replace("-", "->"), null);
				itemGo.targetType = ListItem.TargetType.TargetTypeLP;
				itemGo.targetLPType = LPType.LPTypeBus;
				itemGo.targetParams.put("lineNum", lineNum);
				itemGo.targetParams.put("direction", "go");
				itemListArr.add(itemGo);
				ListItem itemBack = new ListItem(lineNum, content.replace("-", "<-"), null);
				itemBack.targetType = ListItem.TargetType.TargetTypeLP;
				itemBack.targetLPType = LPType.LPTypeBus;
				itemBack.targetParams.put("lineNum", lineNum);
				itemBack.targetParams.put("direction", "back");
				itemListArr.add(itemBack);
			}
			cur.close();
		}
		catch(Exception ex){
			Log.e("mydebug", "load events from db error:"+ex.toString());
		}
		bindListData();
	}
	
	/**
	 * Pads single digits for date strings: 7 gives "07", 12 gives "12".
	 */
	private String addZero(int num){
		return num < 10 ? "0" + num : "" + num;
	}
	
	private void loadCityGovernmentEntryList(){
		// Two fixed entries lead to the HowDoI and WhereToGo list screens.
		ListItem item = new ListItem("How Do I?", "", null);
		item.targetType = ListItem.TargetType.TargetTypeLP;
		item.targetLPType = LPType.LPTypeHowDoI;
		itemListArr.add(item);
		
		ListItem item2 = new ListItem("Where To Go?", "", null);
		item2.targetType = ListItem.TargetType.TargetTypeLP;
		item2.targetLPType = LPType.LPTypeWhereToGo;
		itemListArr.add(item2);
		bindListData();
	}
	
	private void loadTransportationEntryList(){
		ListItem thsrItem = new ListItem("THSR Timetable", "", R.drawable.trans_thsr);
		// THSR and TRA use their own target types and set no LP type; only the bus entry leads to
		// another list screen, BusLines.
		thsrItem.targetType=ListItem.TargetType.TargetTypeTHSR;
		itemListArr.add(thsrItem);
		
		ListItem traItem = new ListItem("TRA Timetable", "", R.drawable.trans_tra);
		traItem.targetType=ListItem.TargetType.TargetTypeTRA;
		itemListArr.add(traItem);
		
		ListItem busItem = new ListItem("Bus", "", R.drawable.trans_bus);
		busItem.targetType=ListItem.TargetType.TargetTypeLP;
		busItem.targetLPType=LPType.LPTypeBusLines;
		itemListArr.add(busItem);
		bindListData();
	}
	
	public void playMP3(String filename){
		Log.d("mydebug", "play "+filename);
		File storageDir=new File(Global.storagePath);
		// Cache location is storagePath/cachedMP3/filename; the download below writes to the same
		// path, so the second play of a clip is served from disk.
		File mp3File = new File(storageDir,"cachedMP3/"+filename);
		if(mp3File.exists()){
			// The stream is closed when the block ends, also when the player throws. The player has
			// taken the source by then, once prepare has returned.
			try (FileInputStream fileStream = new FileInputStream(mp3File.getAbsolutePath())) {
				Log.d("mydebug", "playing "+filename+"@1");
				// A clip already playing is cut off. reset is needed before setDataSource can be
				// called on a player that was used before.
				if(mediaPlayer.isPlaying())
					mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(fileStream.getFD());
				mediaPlayer.prepare();
				mediaPlayer.start();
				Log.d("mydebug", "playing "+filename+"@2");
			}
			catch(Exception ex){
				Log.e("mydebug", "play local mp3 "+filename+" error:"+ex.toString());
			}
		}
		else{
			String url = Global.service_mp3Provider+filename;
			DownloadFileFromURL downloadTask = new DownloadFileFromURL();
			downloadTask.delegate = this;
			// Argument order is the source URL, then the destination path; doInBackground reads
			// them as params[0] and params[1].
			downloadTask.execute(new String[]{url,mp3File.getAbsolutePath()});
		}
	}
	
	/**
	 * Runs the download on a background thread and reports back on the UI thread. onPostExecute
	 * hands the URL, the path and the success flag to the delegate, which is processFinish here.
	 */
	private class DownloadFileFromURL extends AsyncTask<String, Void, String> {
		public DownloadFileResponse delegate = null;
		private boolean downloadSuccessfully = false;
		private String cacheToPath;
		private String urlStr;
    	@Override
        protected String doInBackground(String... params) {
        	InputStream input = null;
        	OutputStream output = null;
        	try {
        		this.urlStr = params[0];
        		URL url = new URL(this.urlStr);
				// The cachedMP3 directory must already exist; otherwise FileOutputStream throws
				// FileNotFoundException and the download counts as failed.
				cacheToPath = params[1];
				Log.d("mydebug", "download from "+url+" to "+cacheToPath);
	            URLConnection connection = url.openConnection();
	            connection.connect();
	 
	            // download the file
	            input = new BufferedInputStream(connection.getInputStream(),8192);
				output = new FileOutputStream(cacheToPath);
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				// flushing output
				output.flush();
				// closing streams
				output.close();
				input.close();
				// Success is set only after both streams are closed, so a failure while writing or
				// closing leaves it false.
				downloadSuccessfully = true;
        	} catch (Exception e) {
        		Log.e("Error: ", String.valueOf(e.getMessage()));
        		// A failed download closes both streams and leaves no partial file in the cache.
        		NetworkTool.closeQuietly(input);
        		NetworkTool.closeQuietly(output);
        		// A non-null output means the file was opened and may hold partial data, so it is
        		// removed.
        		if (output != null)
        			new File(cacheToPath).delete();
        	}
        	// The return value is unused; onPostExecute reads the fields instead.
        	return null;
        }
        
        @Override
        protected void onPostExecute(String msg) {
        	if(delegate!=null){
        		// output[0] is the URL and output[1] is the cached file path.
        		delegate.processFinish(new String[]{urlStr, cacheToPath}, downloadSuccessfully);
        	}
        }
     }
	
	@Override
	public void processFinish(String[] output, boolean success){
		// A failed download does nothing, so the user sees no playback and no message.
		if(success){
			String cachedPath = output[1];
			try (FileInputStream fileStream = new FileInputStream(new File(cachedPath))) {
				// A downloaded clip plays only if nothing else is playing; otherwise it stays
				// cached and the next tap plays it from disk.
				if(!mediaPlayer.isPlaying()){
					mediaPlayer.reset();
					mediaPlayer.setDataSource(fileStream.getFD());
					mediaPlayer.prepare();
					mediaPlayer.start();
					Log.d("mydebug", "playing "+cachedPath);
					
				}
			}
			catch(Exception ex){
				Log.e("mydebug", "playing new downloaded file error:"+ex.toString());
			}
		}
	}
	
	/**
	 * Id and display name of one tour_unit row.
	 */
	class UnitData{
		public String unitId;
		public String unitName;
		public UnitData(String unitId, String unitName){
			this.unitId = unitId;
			this.unitName = unitName;
		}
	}

	@Override
	public void httpDataGotten(String url, String dataType, Object data, Object tag) {
		// The tag chosen when the request was sent decides the branch below; a tag that is not a
		// String throws ClassCastException.
		String httpDataRequester = (String)tag;	
		// The progress bar is hidden for every reply, including ones that fail to parse.
		progressBar.setVisibility(View.GONE);
		if(httpDataRequester.equals("THSR")){
			if(dataType.equals("JSON")){
				try{
					JSONObject jObj = (JSONObject)data;
					JSONArray jArray = jObj.getJSONArray("result");
					ArrayList<TrainListItem> trainListItems = new ArrayList<TrainListItem>();
					// The first row is the column header, and trains follow in reply order.
					trainListItems.add(new TrainListItem("Train I.D.", "Dept. Time", "Arrv. Time", "Duration", null));
					for(int i=0;i<jArray.length();i++){
						// An entry missing a field is skipped alone, and the other trains are
						// still listed.
						try{
							JSONObject trainObj = jArray.getJSONObject(i);
							String trainId=trainObj.getString("trainId");
							String departureTime=trainObj.getString("departureTime");
							String arrivalTime=trainObj.getString("arrivalTime");
							String duration=trainObj.getString("duration");
							trainListItems.add(new TrainListItem(trainId, departureTime, arrivalTime, duration, null));
							Log.d("mydebug", "trainId = "+trainId);
						}
						catch(Exception ex){}
					}
					bindTrainListData(trainListItems);
				}
				catch(Exception ex){
					Log.e("mydebug", "error @ parse THSR json:"+ex.toString());
				}
			}
		}
		// parse TRA json and bind listview
		else if(httpDataRequester.equals("TRA")){
			Log.d("mydebug", "tra result gotten");
			if(dataType.equals("JSON")){
				try{
					JSONObject jObj = (JSONObject)data;
					JSONArray jArray = jObj.getJSONArray("result");
					ArrayList<TrainListItem> trainListItems = new ArrayList<TrainListItem>();
					trainListItems.add(new TrainListItem("Train I.D.", "Dept. Time", "Arrv. Time", "Duration",null));
					for (int i = 0; i < jArray.length(); i++) {
						try {
							JSONObject trainObj = jArray.getJSONObject(i);
							String trainId = trainObj.getString("trainId");
							// Three-character ids get a leading space to line up with
							// four-character ones, so "123" becomes " 123".
							if (trainId.length() == 3)
								trainId = " " + trainId;
							String departureTime = trainObj.getString("departureTime");
							String arrivalTime = trainObj.getString("arrivalTime");
							String duration = trainObj.getString("duration");
							// TRA rows also carry the train class, while THSR rows pass null
							// there.
							String trainType = trainObj.getString("trainClass");
							trainListItems.add(new TrainListItem(trainId, departureTime, arrivalTime, duration, trainType));
							Log.d("mydebug", "trainId = " + trainId);
						} catch (Exception ex) {
						}
					}
					bindTrainListData(trainListItems);
				} catch (Exception ex) {
					Log.e("mydebug", "error @ parse THSR json:" + ex.toString());
				}
			}
		}
		else if(httpDataRequester.equals("BusStop")){
			if(dataType.equals("JSONArray")){
				try{
					JSONArray jArray = (JSONArray)data;
					itemListArr.clear();
					for (int i = 0; i < jArray.length(); i++) {
						try {
							JSONObject busObj = jArray.getJSONObject(i);
							String stopName = busObj.getString("name");
							String eTime = busObj.getString("eTime");
							String come = busObj.getString("come");
							Log.d("mydebug", "stopName = " + stopName);
							// A JSON null or the text null in eTime both arrive as the string
							// "null"; the come text is shown then. Otherwise minutes are shown, so
							// an eTime of "5" shows "5 min.".
							String timeText = eTime.equals("null") ? come : eTime + " min.";
							ListItem stopItem = new ListItem(stopName, "", null);
							stopItem.itemNumber = timeText;
							// The time label is drawn in opaque green (R 0, G 144, B 0).
							stopItem.numColor = Color.argb(255, 0, 144, 0);
							itemListArr.add(stopItem);
						} catch (Exception ex) {
						}
					}
					bindListData();
				} catch (Exception ex) {
					Log.e("mydebug", "error @ parse BusStop json:" + ex.toString());
				}
			}
		}
		else if(httpDataRequester.equals("Events")){
			try{
				// A reply that is not a Document throws ClassCastException, which is logged here.
				Document xml=(Document)data;
				saveEventsToDB(xml);
			}
			catch(Exception ex){
				Log.e("mydebug", "error @ save events:"+ex.getLocalizedMessage());
			}
		
		}
		Log.d("mydebug", "httpDataGotten for: "+url);

	}
	
	private void saveEventsToDB(Document xml){
		ContentValues values; 
		List<HashMap<String, String>> eventList = new ArrayList<HashMap<String, String>>();
		try{
			Log.i("mydebug","events xml gotten!");
			// Every <event> element is read. Its id comes from the "id" attribute and the rest
			// from child elements; the XML "location" value is stored as the title.
			NodeList itemNodes = xml.getElementsByTagName("event");
			for (int i = 0; i < itemNodes.getLength(); i++) {
				String eventId = "";
				try {
					HashMap<String, String> event = new HashMap<String, String>();
					Node itemNode = itemNodes.item(i);
					eventId = itemNode.getAttributes().getNamedItem("id").getNodeValue();
					String from = XMLTool.getChildNodeValue(itemNode,"from");
					String to = XMLTool.getChildNodeValue(itemNode, "to");
					String location = XMLTool.getChildNodeValue(itemNode,"location");
					String content = XMLTool.getChildNodeValue(itemNode, "content");
					String url = XMLTool.getChildNodeValue(itemNode, "URL");
					String organizers = XMLTool.getChildNodeValue(itemNode, "organizers");
					event.put("eventId", eventId);
					event.put("from_date", from);
					event.put("to_date", to);
					event.put("title", location);
					event.put("content", content);
					event.put("url", url);
					event.put("organizer", organizers);
					eventList.add(event);
				} catch (Exception ex) {
					// A malformed event is skipped, and the others are still collected.
					Log.e("mydebug", "exception @ parse events (eventId:" + eventId + ")");
				}
				
			}
			Log.d("mydebug", "check point 1");

			// The table is replaced only when at least one event was parsed, so an empty or
			// unreadable feed keeps the old cache.
			if (eventList.size() > 0) {
				Log.d("mydebug", "check point 2");
				SQLiteDatabase db = Global.dbHelper.getDB();
				// All old rows are deleted before inserting, so the table mirrors the latest feed.
				db.execSQL("Delete from Events");
				for (int i = 0; i < eventList.size(); i++) {
					values = new ContentValues();
					HashMap<String, String> event = eventList.get(i);
					try {
						// A non-numeric id throws NumberFormatException, and only that row is left
						// out.
						values.put("eventId", Integer.valueOf(event.get("eventId")));
						values.put("from_date", event.get("from_date"));
						values.put("to_date", event.get("to_date"));
						values.put("title", event.get("title"));
						values.put("content", event.get("content"));
						values.put("url", event.get("url"));
						values.put("organizer", event.get("organizer"));
						db.insert("Events", null, values);
					} catch (Exception ex) {
						Log.e("mydebug", "exception @ insert event[" + i + "] " + ex.getLocalizedMessage());
					}
				}
				// The list is reloaded for the date currently shown, now from the fresh rows.
				loadEvents(false);
				Log.i("mydebug", "events updated");
			}
		}
		catch(Exception ex){
			Log.e("mydebug", "exception @ parse news XML:"+ex.getLocalizedMessage());
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is closed in onStop, so each visible period is one session.
		FlurryAgent.onStartSession(this, TrackerManager.flurryApplicationKey);
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The player's native resources are released with the screen.
		mediaPlayer.release();
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Leave names match the ones reportNavigatingEvent sends on entry for the same type.
		switch(lpType){
			case LPTypeBusLines:{
				TrackerManager.reportLeaveViewName("BusRouteList");
				break;
			}
			case LPTypeEvents:{
				TrackerManager.reportLeaveViewName("Event");
				break;
			}
			case LPTypeCityNews:{
				TrackerManager.reportLeaveViewName("NewsList");
				break;
			}
			case LPTypeTransportationEntry:{
				TrackerManager.reportLeaveViewName("TransportationEntry");
				break;
			}
			case LPTypeCityTour:{
				TrackerManager.reportLeaveViewName("CityTourList");
				break;
			}
			case LPTypeEnglishServiceCategoryList:{
				TrackerManager.reportLeaveViewName("EmblemCategoryList");
				break;
			}
			case LPTypeEnglishServiceList:{
				TrackerManager.reportLeaveViewName("EmblemStoreList");
				break;
			}
			case LPTypeHowToSpeak:{
				TrackerManager.reportLeaveViewName("LearningChineseEntry");
				break;
			}
			case LPTypeHowToSpeakSentences:{
				TrackerManager.reportLeaveViewName("LearningChineseSentencesEntry");
				break;
			}
			case LPTypeCityGovernmentEntry:{
				TrackerManager.reportLeaveViewName("CityGovEntry");
				break;
			}
			case LPTypeHowDoI:{
				TrackerManager.reportLeaveViewName("HowDoIList");
				break;
			}
			case LPTypeWhereToGo:{
				TrackerManager.reportLeaveViewName("WhereToGoList");
				break;
			}
			case LPTypeTHSRResult:{
				TrackerManager.reportLeaveViewName("THSR_Result");
				break;
			}
			case LPTypeTRAResult:{
				TrackerManager.reportLeaveViewName("TRA_Result");
				break;
			}
			case LPTypeBus:{
				TrackerManager.reportLeaveViewName("BusStops");
				break;
			}
			default:
				break;
		}
		super.onPause();          
	}
}
