/*
 * Callback for a finished HTTP request, given its URL, data type and payload.
 */
package phonegap.life_at_taichung2;

public interface HttpResponseDelegate {
	public void httpResponsed(String url, String dataType, Object data);
}
