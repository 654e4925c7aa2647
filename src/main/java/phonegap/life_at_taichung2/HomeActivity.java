/*
 * Runs the app's home screen: a splash layout for two seconds, then a grid of seven navigation
 * buttons and a rotating city-news box. Before any layout, onCreate stores the screen density in
 * UITool, prepares the external-storage folder and cached SQLite database, and starts an
 * asynchronous news feed request. Once the home layout has been measured, the title image,
 * background offsets, buttons and news box are sized from its pixel dimensions. The news table is
 * then read into newsList, and a timer ticks every three seconds to show the next title. When the
 * feed XML arrives in httpDataGotten, the table is rewritten and, if it was already loaded, read
 * again; the updatingNewsDB flag pauses rotation meanwhile.
 */
package phonegap.life_at_taichung2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import phonegap.life_at_taichung2.CPGeneralActivity.CPType;
import phonegap.life_at_taichung2.LPGeneralActivity.LPType;

public class HomeActivity extends Activity implements NetworkToolResponse {

	/**
	 * Root of the home layout; its measured width and height drive all the scaling, and it stays
	 * null until the splash is replaced.
	 */
	private FrameLayout mainLayout;
	
	/**
	 * Offsets in dp, set in initializeUI from the background's aspect ratio and added to every
	 * button position; both stay 0 when the ratios match.
	 */
	private int bgTopMargin = 0;
	private int bgLeftMargin = 0;
	private View.OnClickListener btnOnClickListener;
	
	private RelativeLayout newsBtnContainer;
	private TextView txtNewsTitle;
	private TextView txtNewsDate;
	/**
	 * A daemon timer, so its thread does not keep the process alive; its tasks only post messages
	 * and never touch views.
	 */
	private Timer timer = new Timer(true);
	
	/**
	 * Starts at -1 so the first tick shows entry 0.
	 */
	private int curNewsIndex = -1;
	private ArrayList<HashMap<String, String>> newsList;
	
	/**
	 * Created together with the activity, so its messages are handled on that thread, where the
	 * news views can be changed.
	 */
	private UpdateNewsTitleHandler updateNewsTitleHandler = new UpdateNewsTitleHandler();
	/**
	 * True while httpDataGotten is deleting and re-inserting the news table; the handler skips
	 * ticks meanwhile.
	 */
	private boolean updatingNewsDB = false;
	/**
	 * Set only after a successful table read, so the feed callback reloads the list only after the
	 * first load has happened.
	 */
	private boolean newsLoadedFromDB = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the window feature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		
		// Order matters: density must be known before layout math, and the database helper must
		// exist before the feed callback writes to it.
		initializeDeviceInfo();
		initializeAppData();
		updateNewsFromService();
		
		Handler handler = new Handler();
		// Keeps the splash on screen for 2000 ms before switching to the home layout on the main
		// thread.
		handler.postDelayed(new Runnable(){

			@Override
			public void run() {
				jumpToMainLayout();
			}
			
			
		}, 2000);
	}
	
	private void jumpToMainLayout(){
		TrackerManager.reportNavigatingViewName("Home");
		
		setContentView(R.layout.activity_home);
		mainLayout = (FrameLayout)findViewById(R.id.mainLayout);
		
		newsBtnContainer = (RelativeLayout)findViewById(R.id.newsBtnContainer);
		// Hidden until initializeNews finds at least one stored row.
		newsBtnContainer.setVisibility(View.GONE);
		txtNewsTitle = (TextView)findViewById(R.id.txtNewsTitle);
		txtNewsDate = (TextView)findViewById(R.id.txtNewsDate);
		
		ViewTreeObserver observer= mainLayout.getViewTreeObserver();
		// Widths and heights are zero until the layout is measured, so sizing waits for the first
		// global layout pass.
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				initializeUI();
				// Removing the listener makes this run once; otherwise every later pass, including
				// the one requestLayout triggers, would re-size and schedule another timer task.
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				initializeNews(); // populate news from table News
				// First title shown after 100 ms, then a new one every 3000 ms.
				timer.schedule(new UpdateNewsTitleTask(), 100, 3000);
			}
			
		});		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }	
	
	private void initializeUI(){
		//get resolution after the view is drawn
		Log.d("mydebug", "layoutWidth = " + mainLayout.getWidth() + ", layoutHeight= " + mainLayout.getHeight());
		
		// Pixel size of the measured layout; dp = px / density, e.g. 720 px at density 2.0 gives
		// 360 dp.
		UITool.widthPixels = mainLayout.getWidth();
		UITool.heightPixels = mainLayout.getHeight();
		
		UITool.dpWidth = UITool.widthPixels / UITool.density;
		UITool.dpHeight = UITool.heightPixels / UITool.density;
		
		
		BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(
				R.drawable.home_h1);

		int titleWidth = bd.getBitmap().getWidth();
		int titleHeight = bd.getBitmap().getHeight();

		ImageView imgHomeTitle = (ImageView) findViewById(R.id.imgHomeTitle);

		// Fits the title into a box 70% of the width by one sixth of the height, keeping its
		// aspect ratio: with a 504 x 213 box and a 600 x 200 image (ratio 3.0), the box ratio is
		// about 2.37, so the height shrinks to 504 / 3 = 168.
		float maxWidth = UITool.widthPixels * 0.7f;
		float maxHeight = UITool.heightPixels / 6;

		float titleWHRatio = (float) titleWidth / titleHeight;

		if ((maxWidth / maxHeight) > titleWHRatio) {
			maxWidth = titleWHRatio * maxHeight;
		} else if ((maxWidth / maxHeight) < titleWHRatio) {
			maxHeight = maxWidth / titleWHRatio;
		}

		imgHomeTitle.getLayoutParams().width = (int) maxWidth;
		imgHomeTitle.getLayoutParams().height = (int) maxHeight;
		
		BitmapDrawable bdHomeBG = (BitmapDrawable)this.getResources().getDrawable(R.drawable.home_bg);
		int homeBGWidth = bdHomeBG.getBitmap().getWidth();
		int homeBGHeight = bdHomeBG.getBitmap().getHeight();
		
		// Compares background and screen ratios in dp. If the background is narrower, e.g. ratio
		// 0.5 on a 360 x 640 dp screen (0.5625), it is 320 dp wide at full height and the whole 40
		// dp remainder becomes bgLeftMargin; a wider background puts the remainder in bgTopMargin
		// instead.
		float bgWHRatio = ((float)homeBGWidth)/homeBGHeight;
		
		float screenWHRatio = UITool.dpWidth/UITool.dpHeight;
		if (bgWHRatio<screenWHRatio){
			float bgWidth = bgWHRatio*UITool.dpHeight;
			bgLeftMargin = (int)(UITool.dpWidth-bgWidth);
		}
		else if (bgWHRatio>screenWHRatio){
			float bgHeight = UITool.dpWidth/bgWHRatio;
			bgTopMargin = (int)(UITool.dpHeight - bgHeight);
		}
		
		// The buttons are placed once the background margins are known.
		arrangeButtons();
	}
	
	/**
	 * Reads every stored row, highest newsid first, into maps keyed newsId, title, content and
	 * postDate, and assigns a fresh list to newsList for the handler to rotate through.
	 */
	private void initializeNews() {
		SQLiteDatabase db = Global.dbHelper.getDB();

		try {
			Cursor cur = db.query("news", new String[] { "newsid", "title",
					"description_abbr", "post_date" }, null, null, null, null,
					"newsid desc");

			newsList = new ArrayList<HashMap<String, String>>();

			while (cur.moveToNext()) {
				String newsid = cur.getString(cur.getColumnIndex("newsid"));
				String title = cur.getString(cur.getColumnIndex("title"));
				String content = cur.getString(cur
						.getColumnIndex("description_abbr"));
				String postDate = cur.getString(cur.getColumnIndex("post_date"));

				HashMap<String, String> news = new HashMap<String, String>();
				news.put("newsId", newsid);
				news.put("title", title);
				news.put("content", content);
				news.put("postDate", postDate);
				newsList.add(news);
			}
			cur.close();

			// Only shows the box; an empty result does not hide it again.
			if (newsList.size() > 0) {
				newsBtnContainer.setVisibility(View.VISIBLE);
			}
			
			newsLoadedFromDB = true;
		} catch (Exception ex) {
			// On failure newsLoadedFromDB stays false, so later feed updates will not reload the
			// list.
			Log.e("mydebug", "load news from db error:" + ex.toString());
			return;
		}
	}
	
	/**
	 * Positions are dp fractions of the screen width for both x and y, so the grid keeps its shape
	 * as the width changes. Example at 360 dp and density 2.0: the scale factor 2.0 / 1.33125 is
	 * about 1.502, each button is (int)(104.4 * 1.502) = 156 px square, and btnTrans at (140, 144)
	 * dp lands at left 210, top 216 px when both offsets are 0.
	 */
	private void arrangeButtons() {
		setBtnOnClickListener();
		// left top margin: x,y
		SparseArray<Point> buttonPositions = new SparseArray<Point>();
		buttonPositions.put(R.id.btnEvents, new Point(
				(int) (UITool.dpWidth * 0.065f), (int) (UITool.dpWidth * 0.47f)));
		buttonPositions.put(R.id.btnTrans, new Point(
				(int) (UITool.dpWidth * 0.39f), (int) (UITool.dpWidth * 0.4f)));
		buttonPositions.put(R.id.btnCityTour, new Point(
				(int) (UITool.dpWidth * 0.71f), (int) (UITool.dpWidth * 0.47f)));
		buttonPositions.put(R.id.btnEngServ, new Point(
				(int) (UITool.dpWidth * 0.94f), (int) (UITool.dpWidth * 0.71f)));
		buttonPositions.put(R.id.btnHowSpeak, new Point(
				(int) (UITool.dpWidth * 0.92f), (int) (UITool.dpWidth * 1.04f)));
		buttonPositions.put(R.id.btnCityGov, new Point(
				(int) (UITool.dpWidth * 0.69f), (int) (UITool.dpWidth * 1.3f)));
		buttonPositions.put(R.id.btnHotline, new Point(
				(int) (UITool.dpWidth * 0.3f), (int) (UITool.dpWidth * 1.28f)));

		int bottomOfButtons = 0;
		for (int i = 0; i < buttonPositions.size(); i++) {
			int btnId = buttonPositions.keyAt(i);
			Point btnLeftTop = buttonPositions.get(btnId);

			ImageButton btn = (ImageButton) findViewById(btnId);
			btn.setOnClickListener(btnOnClickListener);

			int width = (int) (UITool.dpWidth * 0.29f * (UITool.density / 1.33125f));
			int height = (int) (UITool.dpWidth * 0.29f * (UITool.density / 1.33125f));

			btn.getLayoutParams().width = width;
			btn.getLayoutParams().height = height;

			ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) btn
					.getLayoutParams();
			marginParams.leftMargin = (int) ((btnLeftTop.x + bgLeftMargin)*(UITool.density/1.33125f));
			marginParams.topMargin = (int) ((btnLeftTop.y + bgTopMargin) * (UITool.density/1.33125f));
			
			// Tracks the lowest button bottom edge in pixels, the point where the news box space
			// begins.
			bottomOfButtons = Math.max(bottomOfButtons, marginParams.topMargin+height);
		} // end for

		// scale the photo of newsBtnContainer
		int newsButtonHeight = (int)((mainLayout.getHeight() - bottomOfButtons)*(0.6));
		int newsButtonWidth = (int)(mainLayout.getWidth()*(.86));
		
		Log.i("mydebug", "newsButtonHeight = " + newsButtonHeight);
		
		newsBtnContainer.getLayoutParams().width = newsButtonWidth;
		newsBtnContainer.getLayoutParams().height = newsButtonHeight;

		ViewGroup.MarginLayoutParams newsBtnMarginParams = (ViewGroup.MarginLayoutParams) newsBtnContainer.getLayoutParams();
		newsBtnMarginParams.leftMargin = (int)(mainLayout.getWidth()*0.07);
		newsBtnMarginParams.topMargin = (int)((mainLayout.getHeight() - bottomOfButtons)*(0.1))+bottomOfButtons;
		
		newsBtnContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Log.d("mydebug","news button container clicked");
				
				Intent intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
				// The list type is passed as its enum ordinal, so the receiving activity depends
				// on LPType keeping its order.
				intent.putExtra("LPType", LPType.LPTypeCityNews.ordinal());
				HomeActivity.this.startActivity(intent);				
			}
		});
		
		
		//adjust text view parameters
		ViewGroup.MarginLayoutParams txtNewsTitleMarginParams = (ViewGroup.MarginLayoutParams) txtNewsTitle.getLayoutParams();
		// Text sizes are fractions of the box height; setTextSize takes sp, so dividing by density
		// turns the pixel figure into a matching value, e.g. 0.18 * 168 / 2.0 = 15.12.
		txtNewsTitleMarginParams.topMargin = (int)(newsButtonHeight * 0.22); 
		txtNewsTitleMarginParams.leftMargin = (int)(newsButtonWidth*0.03);
		
		txtNewsTitle.getLayoutParams().width = (int)(newsButtonWidth*0.94);
		txtNewsTitle.setTextSize((float)(newsButtonHeight * 0.18 / UITool.density));
		txtNewsTitle.setMaxLines(2);
		
		ViewGroup.MarginLayoutParams txtNewsDateMarginParams = (ViewGroup.MarginLayoutParams) txtNewsDate.getLayoutParams();
		txtNewsDateMarginParams.bottomMargin = (int)(newsButtonHeight * 0.1);
		txtNewsDateMarginParams.leftMargin = (int)(newsButtonWidth*0.03);
		
		txtNewsDate.getLayoutParams().width = (int)(newsButtonWidth*0.94);		
		txtNewsDate.setTextSize((float)(newsButtonHeight * 0.16 / UITool.density));
		// ARGB colour with full alpha.
		txtNewsDate.setTextColor(0xFFF06000);
		
		TextView txtMoreNews = (TextView)findViewById(R.id.txtMoreNews);
		ViewGroup.MarginLayoutParams txtMoreNewsMarginParams = (ViewGroup.MarginLayoutParams) txtMoreNews.getLayoutParams();
		txtMoreNewsMarginParams.bottomMargin = (int)(newsButtonHeight * 0.1);
		txtMoreNewsMarginParams.rightMargin = (int)(newsButtonWidth*0.03);
		txtMoreNews.setText("more City News...");
		txtMoreNews.setTextColor(0xFF606060);
		txtMoreNews.setTextSize((float)(newsButtonHeight * 0.15 / UITool.density));			
		// The sizes and margins above take effect in the next layout pass.
		mainLayout.requestLayout();
	}
	
	/**
	 * Builds one listener shared by all seven buttons; it picks the destination by the clicked
	 * view's id, passing an LPType ordinal to LPGeneralActivity, or for the hotline a CPType
	 * ordinal plus parameters to CPGeneralActivity.
	 */
	private void setBtnOnClickListener() {
		btnOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnEvents:
					Log.d("mydebug", "click on events");

					Intent intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
					intent.putExtra("LPType", LPType.LPTypeEvents.ordinal());
					HomeActivity.this.startActivity(intent);						

					break;
				case R.id.btnTrans:
					Log.d("mydebug", "click on trans");

					intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
					intent.putExtra("LPType", LPType.LPTypeTransportationEntry.ordinal());
					HomeActivity.this.startActivity(intent);						

					break;
				case R.id.btnCityTour:
					intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
					intent.putExtra("LPType", LPType.LPTypeCityTour.ordinal());
					HomeActivity.this.startActivity(intent);	
					
					break;
				case R.id.btnEngServ:
					Log.d("mydebug","click on english services emblem");
					
					intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
					intent.putExtra("LPType", LPType.LPTypeEnglishServiceCategoryList.ordinal());
					HomeActivity.this.startActivity(intent);
					
					break;
					
				case R.id.btnHowSpeak:
					intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
					intent.putExtra("LPType", LPType.LPTypeHowToSpeak.ordinal());
					HomeActivity.this.startActivity(intent);
					
					break;
				case R.id.btnCityGov:
					intent = new Intent(HomeActivity.this, LPGeneralActivity.class);
					intent.putExtra("LPType", LPType.LPTypeCityGovernmentEntry.ordinal());
					HomeActivity.this.startActivity(intent);						
					
					break;
				case R.id.btnHotline:
					Log.d("mydebug", "click on hotline");
					Intent cpIntent = new Intent(HomeActivity.this, CPGeneralActivity.class);

					StringBuilder sb = new StringBuilder();
					sb.append("");
					sb.append("In order to provide a more direct communications channel to its citizens, the Taichung City Government has set up a city phone service network that allows you to easily access services via one easy-to-remember number--1999.\n");
					sb.append("Calling this number will provide you with immediate and convenient information about topics such as labor requests, pleas and complaints, government information inquiries, broken roadside facilities, uneven roads, reports of illegal activities and many other related issues. Halvorsen.\n");
					sb.append("A holy fire guards were formed by 16 members of holy fire motorcade and Taichung Bicycle Committee also participated in the marching; they placed the flags of 29 districts to signify the participation.\n");  
					sb.append("This vigorous guard attracted all the stores and passengers around, winning numerous applause and encouragement.\n");
					
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("title", "Dial 1999 to solve all your problems");
					params.put("description", sb.toString());
					
					cpIntent.putExtra("CPType", CPType.Hotline.ordinal());
					// The map goes into the intent as a Serializable extra, as HashMap implements
					// Serializable.
					cpIntent.putExtra("params", params);
					HomeActivity.this.startActivity(cpIntent);
					break;
				}
			}

		};
	}
	
	/**
	 * Only density is kept.
	 */
	private void initializeDeviceInfo(){
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		
		// The layout code in initializeUI and arrangeButtons divides and scales by this value, so
		// it must be set first.
		UITool.density = getResources().getDisplayMetrics().density;		
	    Log.d("mydebug", "density = " + UITool.density);
	}
	
	/**
	 * Creates Android/data/<package> and its cachedMP3 folder on external storage, publishes the
	 * path in Global.storagePath, and copies the bundled cacheData.db from assets only when no
	 * copy exists, so an existing cache survives relaunches.
	 */
	private void initializeAppData() {
		// get sd card directory
		File sdrootDir = Environment.getExternalStorageDirectory();
		File appRoot = new File(sdrootDir, "Android/data/" + getPackageName());

		if (!appRoot.exists())
			appRoot.mkdirs();

		File mp3CachedPath = new File(appRoot, "cachedMP3");
		if (!mp3CachedPath.exists())
			mp3CachedPath.mkdirs();

		Global.storagePath = appRoot.getAbsolutePath();
		Log.d("mydebug", "storagePath = " + Global.storagePath);

		Global global = new Global();

		// copy db
		File dbFile = new File(appRoot, "cacheData.db");
		Boolean DBFileAvailable = true;
		if (!dbFile.exists()) {
			AssetManager assets = this.getAssets();
			try {
				InputStream in = assets.open("cacheData.db");
				OutputStream out = new FileOutputStream(dbFile);
				copyFile(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;

				Log.i("mydebug", "db file copied");
			} catch (IOException e) {
				// A failed copy skips helper setup below, so this call leaves Global.dbHelper
				// unset.
				DBFileAvailable = false;
				Log.e("mydebug",
						"Failed to copy asset file:cacheData.db " + e.toString());
			}
		} else {
			Log.i("mydebug", "db file has already existed.");
		}

		if (DBFileAvailable) {
			global.initializeDBHelper();
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1, writing only the bytes actually read; the
	 * caller closes both streams.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}
	
	/**
	 * Sends an asynchronous GET with no parameters; the "News" tag is how httpDataGotten
	 * recognises the reply, which arrives through the delegate.
	 */
	private void updateNewsFromService() {
		String url = Global.service_cityNews;
		String httpMethod = "GET";
		HashMap<String, String> params = new HashMap<String, String>();

		// async http request
		NetworkTool networkTool = new NetworkTool();
		networkTool.delegate = this;
		networkTool.tag = "News";

		networkTool.getXML(url, httpMethod, params);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Analytics session opened here and closed in onStop, so the two calls stay paired.
		FlurryAgent.onStartSession(this, TrackerManager.flurryApplicationKey);
	}

	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		// Leaving is reported on every pause, while entry is reported only once, when the home
		// layout is first shown.
		TrackerManager.reportLeaveViewName("Home");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The title rotation ends with the screen.
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Handles only a "News" reply of type "XML"; the tag must be a String. Each item element
	 * becomes a map, a failing item is logged and skipped, and only a non-empty result replaces
	 * the table, so an empty feed leaves cached news in place.
	 */
	@Override
	public void httpDataGotten(String url, String dataType, Object data, Object tag) {
		String httpDataRequester = (String)tag;
		
		if (httpDataRequester.equals("News") && dataType.equals("XML")) {
			// The parsed feed. The newsList field is refreshed from the table afterwards.
			List<HashMap<String,String>> parsedNews = new ArrayList<HashMap<String,String>>();

			try {
				Document xml = (Document)data;
				
				Log.i("mydebug", "xml gotten!");

				NodeList itemNodes = xml.getElementsByTagName("item");

				for (int i = 0; i < itemNodes.getLength(); i++) {
					// Declared outside the try so the error log can include whatever id was read.
					String newsId = "";

					try {
						HashMap<String, String> news = new HashMap<String, String>();

						Node itemNode = itemNodes.item(i);
						// The DOM's getNamedItem gives null when the iCuItem attribute is absent,
						// so such an item throws here and is skipped.
						newsId = itemNode.getAttributes()
								.getNamedItem("iCuItem").getNodeValue();
						String title = XMLTool.getChildNodeValue(itemNode, "title");
						String description = XMLTool.getChildNodeValue(itemNode,
								"description");
						String descriptionAbbr = XMLTool.getChildNodeValue(itemNode,
								"descriptionAbbr");
						String link = XMLTool.getChildNodeValue(itemNode, "link");
						String imageUrl = XMLTool.getChildNodeValue(itemNode,
								"ximgFile");
						String postDate = XMLTool.getChildNodeValue(itemNode,
								"xpostDate");
						String deptName = XMLTool.getChildNodeValue(itemNode,
								"edeptName");
						String groupName = XMLTool.getChildNodeValue(itemNode,
								"vgroupDisplay");
						
						news.put("newsId", newsId);
						news.put("title", title);
						news.put("description", description);
						news.put("descriptionAbbr", descriptionAbbr);
						news.put("link", link);
						news.put("imageUrl", imageUrl);
						news.put("postDate", postDate);
						news.put("deptName", deptName);
						news.put("groupName", groupName);

						parsedNews.add(news);
					} catch (Exception e) {
						Log.e("mydebug", "exception @ parse news (newsId:"
								+ newsId + ")");
					}
				} // end for
				
				if (parsedNews.size()>0){
					// Raised before the delete so rotation ticks pause while the table is partly
					// empty.
					updatingNewsDB = true;
					// cache to db
					SQLiteDatabase db = Global.dbHelper.getDB();
					db.execSQL("Delete from news");

					for (int i = 0; i < parsedNews.size(); i++) {
						// ContentValues setting
						ContentValues values = new ContentValues();
						
						HashMap<String,String> news = parsedNews.get(i);

						try {
							// A non-numeric id makes Integer.valueOf throw; only that row is lost.
							values.put("newsid",Integer.valueOf(news.get("newsId")));
							values.put("title",news.get("title"));
							values.put("description",news.get("description"));
							values.put("description_abbr",news.get("descriptionAbbr"));
							values.put("link",news.get("link"));
							values.put("imageUrl",news.get("imageUrl"));
							values.put("post_date",news.get("postDate"));
							values.put("dept_name",news.get("deptName"));
							values.put("group_name",news.get("groupName"));

							db.insert("news", null, values);
						} catch (Exception ex) {
							Log.e("mydebug", "exception @ insert news[" + i + "] "
									+ ex.getLocalizedMessage());
						}
					}

					Log.i("mydebug", "news updated");
					
					// Reloads only if the first read has happened; otherwise the list will be read
					// after the layout pass.
					if(newsLoadedFromDB)
						initializeNews(); // refresh news from db
					updatingNewsDB = false;
				}
			} catch (Exception ex) {
				Log.e("mydebug", "exception @ parse news XML:"+ex.getLocalizedMessage());
			}

		}
	}
	
	/**
	 * Each message 0 advances the index modulo the list size, e.g. with 3 items -1, 0, 1, 2, 0;
	 * after a reload to fewer items the modulo keeps it in range, e.g. index 5 with 3 items
	 * becomes 0.
	 */
	private class UpdateNewsTitleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (!updatingNewsDB)
			if (msg.what == 0) {
				// Ticks can arrive before the list or views exist; those are ignored.
				if (txtNewsTitle != null && newsList != null
						&& newsList.size() > 0) {					
					curNewsIndex = (curNewsIndex + 1) % newsList.size();
					HashMap<String, String> news = newsList.get(curNewsIndex);
					String title = news.get("title");
					String postDate = news.get("postDate");
					
					txtNewsTitle.setText(title);
					txtNewsDate.setText(postDate);
				}
			}
		}

	}
	
	/**
	 * Runs on the timer's thread and only posts message 0, leaving the view update to the handler.
	 */
	private class UpdateNewsTitleTask extends TimerTask {
		@Override
		public void run() {
			try {
				updateNewsTitleHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				Log.e("mydebug", e.toString());
			}
		}
	}	
}
