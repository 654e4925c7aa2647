/*
 * Shows one content page whose kind comes from the intent's "CPType" integer, used as an index
 * into CPType. onCreate reads that type and the optional serializable "params" map, binds the
 * views, and then loadData hands off to one loader. Each loader takes its fields from params or
 * from one row of the SQLite database behind Global.dbHelper, puts them in a map with fixed keys,
 * and passes it to displayDataOnView, which fills each view or hides it. The same type also picks
 * the view name reported to TrackerManager on start and pause, inside a Flurry session opened in
 * onStart and closed in onStop.
 */
package phonegap.life_at_taichung2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class CPGeneralActivity extends Activity {
	enum CPType {
		NormalCP, Events, CityTour, HowDoI, EngService,Hotline, CityNews
	}
	public CPType cpType;
	
	private URLImageView imageView;
	private WebView webView;
	private TextView txtTitle;
	private TextView txtHighlight;
	private ImageButton btnMap;
	private ImageButton imgBtn;
	
	private HashMap<String,Object> params;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = this.getIntent();
		// The extra is an ordinal index: 0, also the default when it is missing, selects NormalCP,
		// and 4 selects EngService; a number outside 0..6 throws ArrayIndexOutOfBoundsException.
		cpType = CPType.values()[intent.getIntExtra("CPType", 0)];
		
		Log.d("mydebug","cpType = "+cpType);
		
		// Without a params extra an empty map is used, so every key lookup in the loaders returns
		// null.
		if (intent.getSerializableExtra("params") != null) {
			params = (HashMap<String,Object>)intent.getSerializableExtra("params");
		} else {
			params = new HashMap<String,Object>();
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cp_layout);

		txtTitle = (TextView)this.findViewById(R.id.cpTxtTitle);
		txtHighlight = (TextView)this.findViewById(R.id.cpTxtHighlight);
		btnMap = (ImageButton)this.findViewById(R.id.cpBtnMap);
		imageView = (URLImageView) this.findViewById(R.id.cpImageView);
		webView = (WebView) this.findViewById(R.id.cpWebView);
		imgBtn = (ImageButton)this.findViewById(R.id.cpImgBtn);

		// This placeholder stays unless displayDataOnView installs a listener taken from the data
		// map.
		imgBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View btn) {
				// default placeholder for imgBtn callback
				
			}
		});
		// Only logs; displayDataOnView replaces it with a map-opening listener when the data
		// carries a location, or hides the button.
		btnMap.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View btn) {
				Log.d("mydebug","map button click");
			}
		});
		
		// Runs after the views are bound, because displayDataOnView writes to those fields.
		loadData();
	}
	private void loadData() {
		
		// load data for specific data type
		switch (cpType) {
		// NormalCP matches no case, so no loader runs and the views keep their layout defaults.
		case Events:
			loadEvents();
			break;
		case CityTour:
			loadCityTour();
			break;
		case EngService:
			loadEnglishServStore();
			break;
		case HowDoI:
			loadHowDoI();
			break;
		case Hotline:
			loadHotline();
			break;
		case CityNews:
			loadCityNews();
			break;
		}
		
	}
	
	/**
	 * Builds its page from params alone, with no database access; the last-update line is put in
	 * front of the response as a blue paragraph, e.g. lastUpdate "X" gives "<p ...>Last
	 * Update:X</p>" followed by the response HTML.
	 */
	private void loadHowDoI(){
		String question = (String)params.get("question");
		String response = (String)params.get("response");
		String lastUpdate = (String)params.get("lastUpdate");
		String html = "<p style=\"color:#2040E8;\">Last Update:"+lastUpdate+"</p>" + response;
		
		HashMap<String,Object> tmpDict = new HashMap<String,Object>();
		tmpDict.put("title", question);
		tmpDict.put("descriptionHTML", html);
		
		displayDataOnView(tmpDict);
	}
	/**
	 * Uses the plain-text description path and adds an image button whose listener starts an
	 * ACTION_CALL intent for tel:1999.
	 */
	private void loadHotline(){
		String title = (String)params.get("title");
		String description = (String)params.get("description");
		
		HashMap<String,Object> tmpDict = new HashMap<String,Object>();
		tmpDict.put("title", title);
		tmpDict.put("description", description);
		
		// A nonzero drawable id under this key is what makes displayDataOnView show imgBtn and
		// attach the listener below.
		tmpDict.put("imgBtnSrc", R.drawable.btn_call_1999);
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
								
				String url = "tel:1999";
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
				startActivity(intent);
			}
			
		};
		
		tmpDict.put("imgBtnClickListener", listener);
		
		displayDataOnView(tmpDict);
		
	}
	/**
	 * The store's Introduction column goes under the plain-text description key, so
	 * displayDataOnView turns its newlines into breaks.
	 */
	private void loadEnglishServStore(){
		String storeId = (String)params.get("storeId");
		
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("Emblem_store", new String[]{"Name",
					"Level","Address","Tel","Image","BusinessHours","Introduction","Website","longitude","latitude" },
					"StoreId = ?", new String[]{storeId}, null, null, null);
			// Only the first matching row is shown; with no match nothing is displayed and the
			// views keep their defaults.
			if (cur.moveToNext()) {
				HashMap<String,Object> tmpDict = new HashMap<String,Object>();
				tmpDict.put("title",cur.getString(cur.getColumnIndex("Name"))) ;
				tmpDict.put("description",cur.getString(cur.getColumnIndex("Introduction"))) ;
				tmpDict.put("imgURL",cur.getString(cur.getColumnIndex("Image"))) ;
				
				double longitude = cur.getDouble(cur.getColumnIndex("longitude"));
				double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
				
				// Zero or negative coordinates count as absent, e.g. (0.0, 0.0) leaves out the
				// location, so the map button is hidden.
				if (longitude > 0 && latitude > 0) {
					Location loc = new Location("");
					loc.setLongitude(longitude);
					loc.setLatitude(latitude);
					tmpDict.put("location", loc);
				}
				
				displayDataOnView(tmpDict);

				
			}
			cur.close();
		}
	}
	/**
	 * Same row-to-map flow as the store loader, but the tour description is passed on as HTML.
	 */
	private void loadCityTour() {
		String itemId = (String)params.get("itemId");
		
		Log.d("mydebug","cp for itemId = "+itemId);
		
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("tour_item", new String[]{"title","description","imgURL","longitude","latitude"}, 
					"tour_itemid = ?", new String[]{itemId}, null, null, "tour_itemid");
			if (cur.moveToNext()) {
				HashMap<String,Object> tmpDict = new HashMap<String,Object>();
				
				tmpDict.put("title", cur.getString(cur.getColumnIndex("title")));
				tmpDict.put("descriptionHTML", cur.getString(cur.getColumnIndex("description")));
				tmpDict.put("imgURL", cur.getString(cur.getColumnIndex("imgURL")));
				
				double longitude = cur.getDouble(cur.getColumnIndex("longitude"));
				double latitude = cur.getDouble(cur.getColumnIndex("latitude"));
				
				if (longitude > 0 && latitude > 0) {
					Location loc = new Location("");
					loc.setLongitude(longitude);
					loc.setLatitude(latitude);
					tmpDict.put("location", loc);
				}
				
				displayDataOnView(tmpDict);
			}
			cur.close();
		}		
		
	}
	/**
	 * Events carry no image or location; the date range becomes the highlight line in the form
	 * "<from_date>~<to_date>".
	 */
	private void loadEvents() {
		String eventId = (String)params.get("eventId");
		
		Log.d("mydebug","cp for eventId = "+eventId);
		
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("Events", new String[]{"title","content","organizer","from_date","to_date"}, 
					"eventId = ?", new String[]{eventId}, null, null, null);
			if (cur.moveToNext()) {
				HashMap<String,Object> tmpDict = new HashMap<String,Object>();
				tmpDict.put("title", cur.getString(cur.getColumnIndex("title")));
				tmpDict.put("descriptionHTML", cur.getString(cur.getColumnIndex("content")));
				tmpDict.put("highlightText", cur.getString(cur.getColumnIndex("from_date"))+"~"+cur.getString(cur.getColumnIndex("to_date")));
				displayDataOnView(tmpDict);
			}
			cur.close();
		}		
		
	}
	/**
	 * The highlight is the department name and post date joined by a space; the image URL is
	 * optional.
	 */
	private void loadCityNews() {
		String newsId = (String)params.get("newsId");
		
		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("news", new String[]{"title","link","description","imageUrl","post_date","dept_name"}, 
					"newsId = ?", new String[]{newsId}, null, null, null);
			if (cur.moveToNext()) {
				HashMap<String,Object> tmpDict = new HashMap<String,Object>();
				tmpDict.put("title", cur.getString(cur.getColumnIndex("title")));
				tmpDict.put("descriptionHTML", cur.getString(cur.getColumnIndex("description")));
				tmpDict.put("highlightText", cur.getString(cur.getColumnIndex("dept_name"))+" "+cur.getString(cur.getColumnIndex("post_date")));
				
				tmpDict.put("imgURL", cur.getString(cur.getColumnIndex("imageUrl")));
				displayDataOnView(tmpDict);
			}
			cur.close();
		}		
		
	}
	
	/**
	 * Every key is optional: a missing title leaves the text unchanged, while a missing highlight,
	 * location, image, description or button source hides the matching view.
	 */
	private void displayDataOnView(HashMap<String,Object> data) {
		boolean hasImageURL = false;
		boolean hasHTML = false;

		String title = (String)data.get("title");
		String imgURL = (String)data.get("imgURL");
		String description = (String)data.get("description");
		String descriptionHTML = (String)data.get("descriptionHTML");
		String highlightText = (String)data.get("highlightText");
		// 0 stands for no image button, because drawable resource ids are positive.
		int imgBtnSrc = 0;

		if (data.get("imgBtnSrc") != null) {
			imgBtnSrc = (Integer)data.get("imgBtnSrc");
		}
		
		Log.d("mydebug","imgBtnSrc = "+imgBtnSrc);
		
		Location loc = (Location)data.get("location");
		
		// title
		if (title != null) {
			txtTitle.setText(title);
		}

		// highlight text
		if (highlightText != null) {
			txtHighlight.setText(highlightText);
			// Opaque ARGB blue.
			txtHighlight.setTextColor(0xFF2060F0);
		} else {
			txtHighlight.setVisibility(View.GONE);
		}
		
		// map button
		if (loc == null) {
			btnMap.setVisibility(View.GONE);
		} else {
			// The location rides on the button tag, and the listener reads it back from the
			// clicked view.
			btnMap.setTag(loc);
			btnMap.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View btn) {
					Location loc = (Location) btn.getTag();
					Log.d("mydebug","loc = "+loc);
					Intent intent = new Intent(CPGeneralActivity.this, MapActivity.class);
					intent.putExtra("location",loc);
					CPGeneralActivity.this.startActivity(intent);
				}
			});

			
		}
		// image
		if (imgURL != null && imgURL.length() > 0) {
			hasImageURL = true;
			// maxSize takes the longer screen side and the bounds are 90% of each side, e.g. a
			// 1080x1920 screen gives maxSize 1920 and bounds 972x1728.
			imageView.maxSize = Math.max(UITool.widthPixels, UITool.heightPixels);
			imageView.setAdjustBound((int)(UITool.widthPixels * 0.9f), (int)(UITool.heightPixels * 0.9f));
			imageView.loadImageFromURL(imgURL);
		}
		
		// description
		if (descriptionHTML != null && descriptionHTML.length() > 0) {
			// Wraps the HTML in a UTF-8 page with justified 14pt text and loads it without a base
			// URL.
			webView.clearView();
			webView.loadDataWithBaseURL(null, 
					"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body style=\"text-align:justify;font-size:14pt;\">"+descriptionHTML+"</body></html>", "text/html", "utf-8", null);
			webView.requestLayout();
			hasHTML = true;
		} 
		// Checked after the HTML branch, so if both keys were set the plain description would
		// replace the HTML.
		if (description != null && description.length() > 0) {
			webView.clearView();
			// Each newline becomes a double break, e.g. "a\nb" is rendered from "a<br/><br/>\nb".
			webView.loadDataWithBaseURL(null, 
					"<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body style=\"text-align:justify;font-size:14pt;\">"+description.replace("\n", "<br/><br/>\n")+"</body></html>", "text/html", "utf-8", null);
			webView.requestLayout();
			hasHTML = true;
		}
		
		// hide views without data
		if (!hasImageURL) {
			// GONE removes views without content from the layout instead of leaving empty space.
			imageView.setVisibility(View.GONE);
		}
		if (!hasHTML) {
			webView.setVisibility(View.GONE);
		}
		
		// imgBtn
		if (imgBtnSrc > 0) {
			imgBtn.setImageResource(imgBtnSrc);
			// Caps the button at 80% of the screen width, e.g. 864 px on a 1080 px screen.
			imgBtn.setMaxWidth((int)(UITool.widthPixels * 0.8f));
			
			View.OnClickListener listener = (View.OnClickListener)data.get("imgBtnClickListener");
			// Without a listener in the map, the placeholder set in onCreate stays.
			if (listener != null) {
				imgBtn.setOnClickListener(listener);
			}
			
		} else {
			imgBtn.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		
    	// start flurry tracker
    	FlurryAgent.onStartSession(this, TrackerManager.flurryApplicationKey);
    	
		// track different cp depends on cpType
		switch (cpType) {
		// These names mirror those in onPause, so each reported entry is paired with a leave;
		// NormalCP reports nothing.
		case Events:
			TrackerManager.reportNavigatingViewName("Event_Content");
			break;
		case CityTour:
			TrackerManager.reportNavigatingViewName("CityTourContent");
			break;
		case EngService:
			TrackerManager.reportNavigatingViewName("EmblemStore_Content");
			break;
		case HowDoI:
			TrackerManager.reportNavigatingViewName("HowDoI_Content");
			break;
		case Hotline:
			TrackerManager.reportNavigatingViewName("Hotline");
			break;
		case CityNews:
			TrackerManager.reportNavigatingViewName("NewsContent");
			break;
		}
		
	}
	@Override
	protected void onStop() {
    	// stop flurry tracker
    	FlurryAgent.onEndSession(this);
		
		// Ends the Flurry session opened in onStart before the superclass stop runs.
		super.onStop();
	}
	@Override
	protected void onPause() {
		
		// track different cp depends on cpType
		switch (cpType) {
		// Leave reports go out before super.onPause.
		case Events:
			TrackerManager.reportLeaveViewName("Event_Content");
			break;
		case CityTour:
			TrackerManager.reportLeaveViewName("CityTourContent");
			break;
		case EngService:
			TrackerManager.reportLeaveViewName("EmblemStore_Content");
			break;
		case HowDoI:
			TrackerManager.reportLeaveViewName("HowDoI_Content");
			break;
		case Hotline:
			TrackerManager.reportLeaveViewName("Hotline");
			break;
		case CityNews:
			TrackerManager.reportLeaveViewName("NewsContent");
			break;
		}
		super.onPause();
	}

}
