/*
 * Holds app-wide static state: the storage path, the database helper, the image CacheManager and
 * the service URLs. Building a Global resets dbHelper to null and creates a CacheManager, which
 * reads storagePath, so storagePath has to be set first. initializeDBHelper must run afterwards,
 * because the database readers skip their work while dbHelper is null.
 */
package phonegap.life_at_taichung2;

public class Global {
	public static String storagePath;
	public static DBHelper dbHelper;
	
	private static CacheManager cacheManager;
	
	public final static String service_events = "http://city-portal.example/APP/engAPP.ashx?APP=Event";
	public final static String service_mp3Provider = "http://city-portal.example/public/Data/";
	public final static String service_cityNews = "http://city-portal.example/APP/engAPP.ashx?APP=News";
	
	public final static String service_getBusStops = "http://mobile-apps.example/webParser/getTCBusRouteStop.php";
	public final static String service_getBusRoute = "http://mobile-apps.example/webParser/getTCBusRoute.php";
	public final static String service_THSR = "http://mobile-apps.example/webParser/getTHSR.php";
	public final static String service_TRA = "http://mobile-apps.example/webParser/getTRA.php";
	
	public Global(){
		dbHelper = null;
		cacheManager = new CacheManager();
	}
	
	public static CacheManager getCacheManager() {
		return cacheManager;
	}
	
	public void initializeDBHelper(){
		dbHelper = new DBHelper();
	}

}
