package phonegap.life_at_taichung2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Downloads images into cachedImages under Global.storagePath, at most maxDownloadingTasks at a
 * time. It records each file in image_cache and notifies every requester of that URL. The
 * collections are unsynchronized and processFinish runs on the main thread, so calls to
 * getCachedPathByUrl belong on that thread too.
 */
public class CacheManager implements DownloadFileResponse {

	private String cacheRootPath;
	HashMap<String, Integer> downloadingTasks;
	ArrayList<String> waitingTasks;
	private HashMap<String, ArrayList<CacheManagerResponse>> waitingURLImageViews;
	int maxDownloadingTasks = 3;

	public CacheManager() {

		File cacheRootFolder = new File(Global.storagePath, "cachedImages");
		if (!cacheRootFolder.exists()) {
			cacheRootFolder.mkdirs();
			Log.d("mydebug", "cache folder created:"
					+ cacheRootFolder.getAbsolutePath());
		}

		cacheRootPath = cacheRootFolder.getAbsolutePath();
		downloadingTasks = new HashMap<String, Integer>();
		waitingTasks = new ArrayList<String>();
		waitingURLImageViews = new HashMap<String, ArrayList<CacheManagerResponse>>();
	}

	public String getCacheRootPath() {
		return cacheRootPath;
	}

	/**
	 * Returns the full path if the URL is cached. Otherwise it returns an empty path and registers
	 * urlImgView for an imageDownloaded callback. Without dbHelper it returns empty and registers
	 * nothing.
	 */
	public String getCachedPathByUrl(String urlStr, CacheManagerResponse urlImgView) {
		String cachedPath = "";

		if (Global.dbHelper != null) {
			SQLiteDatabase db = Global.dbHelper.getDB();
			Cursor cur = db.query("image_cache", new String[] {
					"local_file_name", "url" }, "url = ?",
					new String[] { urlStr }, null, null, null);
			if (cur.moveToNext()) {
				cachedPath = Global.storagePath + "/cachedImages/" + cur.getString(cur.getColumnIndex("local_file_name"));
			} else {
				// not cached
				if (waitingURLImageViews.containsKey(urlStr)) {
					ArrayList<CacheManagerResponse> urlImgViewDelegates = waitingURLImageViews
							.get(urlStr);
					urlImgViewDelegates.add(urlImgView);
				} else {
					ArrayList<CacheManagerResponse> urlImgViewDelegates =new ArrayList<CacheManagerResponse>();
					urlImgViewDelegates.add(urlImgView);
					waitingURLImageViews.put(urlStr, urlImgViewDelegates);
				}
				// A URL already downloading or queued is not queued again; the caller only joins
				// its delegate list. Each request starts the queue, which a failure leaves waiting.
				if (downloadingTasks.get(urlStr) == null && !waitingTasks.contains(urlStr)) {
					waitingTasks.add(urlStr);
				}
				pickAFileToDownload();
			}
			cur.close();
		}
		return cachedPath;
	}

	private static String toHexString(byte[] in) {
		StringBuilder hexString = new StringBuilder();

		for (int i = 0; i < in.length; i++) {
			// The mask keeps negative bytes from expanding to ffffff.., and padding keeps two
			// digits: 0x0a becomes "0a".
			String hex = Integer.toHexString(in[i] & 0x00ff);
			if (hex.length() == 1)
				hexString.append('0');
			hexString.append(hex);
		}
		return hexString.toString();
	}
	private void pickAFileToDownload() {
		// Starts tasks until three are running or the queue is empty.
		while (downloadingTasks.size() < maxDownloadingTasks && waitingTasks.size() > 0) {
			String url = waitingTasks.get(0);
			waitingTasks.remove(0);
			
			// local file name is the MD5 hex of the url
			String cacheToPath = Global.storagePath + "/cachedImages/";
			try {
				byte[] bytesOfUrl = url.getBytes("UTF-8");
				MessageDigest md = MessageDigest.getInstance("MD5");
				// The file name is 32 hex characters and is resolved against cacheRootPath.
				cacheToPath = toHexString(md.digest(bytesOfUrl));
			} catch (Exception ex) {
			}
			
			DownloadFileFromURL downloadTask = new DownloadFileFromURL();
			downloadTask.delegate = this;
			
			// The URL is marked before execute so that a repeat request during the download sees
			// it as in progress.
			downloadingTasks.put(url, 0);
			downloadTask.execute(url, cacheToPath);
		}
	}
	private class DownloadFileFromURL extends AsyncTask<String, Void, String> {
		public DownloadFileResponse delegate = null;
		private String urlStr;
		private String cacheToPath;
		private boolean downloadSuccessfully = false;

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... params) {
			InputStream input = null;
			OutputStream output = null;

			try {

				// urlStr is set before anything that can throw, so processFinish can always remove
				// the URL from downloadingTasks.
				urlStr = params[0];
				URL url = new URL(urlStr);
				cacheToPath = params[1];

				URLConnection connection = url.openConnection();
				connection.connect();

				// create input stream
				input = new BufferedInputStream(connection.getInputStream(),
						8192);

				// create new file in local filesystem
				output = new FileOutputStream(new File(
						cacheRootPath, cacheToPath).getAbsoluteFile());

				byte data[] = new byte[1024];

				int count;
				while ((count = input.read(data)) != -1) {
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output to empty remaining bytes
				output.flush();

				// closing streams
				output.close();
				input.close();

				// This is reached only after the whole body is written and both streams are
				// closed.
				downloadSuccessfully = true;

			} catch (Exception e) {
				Log.e("Error: ", String.valueOf(e.getMessage()));
				// A failed download closes whatever it opened.
				NetworkTool.closeQuietly(input);
				NetworkTool.closeQuietly(output);
			}

			return null;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (delegate != null) {
				delegate.processFinish(new String[] { urlStr, cacheToPath },
						downloadSuccessfully);
			}
		}
	}
	@Override
	public void processFinish(String[] output, boolean success) {
		String urlStr = output[0];
		String cachedPath = output[1];
		
		// The slot is freed first so that pickAFileToDownload below, or a later request, can start
		// the next URL.
		downloadingTasks.remove(urlStr);
		if (success) {
			
			// insert new cache record into db
			ContentValues values =new ContentValues();
			values.put("local_file_name",cachedPath);
			values.put("url", urlStr);
			Global.dbHelper.insertDB("image_cache", values);			

			// notify all delegates
			if (waitingURLImageViews.containsKey(urlStr)) {
				ArrayList<CacheManagerResponse> urlImgViewDelegates = waitingURLImageViews
						.get(urlStr);
				// Delegates are removed as they are notified, leaving the list empty while its map
				// entry stays.
				while (urlImgViewDelegates.size() > 0) {
					CacheManagerResponse delegate = urlImgViewDelegates.get(0);
					if (delegate != null) {
						delegate.imageDownloaded(urlStr, Global.storagePath + "/cachedImages/" + cachedPath);
					}
					urlImgViewDelegates.remove(0);
				}

			}
			
		} else {
			// failed, re-add to the waiting task list. It is not started again at once: a later
			// download or request picks it up, so a link that always fails is not fetched forever.
			waitingTasks.add(urlStr);
			return;
		}
		
		pickAFileToDownload();
		
	}

}
