/*
 * Callback given {url, cache file name} and whether the download succeeded.
 */
package phonegap.life_at_taichung2;

public interface DownloadFileResponse {
	public void processFinish(String[] output, boolean success);
}
