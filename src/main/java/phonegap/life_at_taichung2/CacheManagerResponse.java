/*
 * Callback given the source URL and the local file path once an image has been cached.
 */
package phonegap.life_at_taichung2;

public interface CacheManagerResponse {
	public void imageDownloaded(String url, String path);
}
