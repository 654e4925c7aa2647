/*
 * Callback through which NetworkTool delivers parsed replies, with the caller's tag.
 */
package phonegap.life_at_taichung2;

public interface NetworkToolResponse {
    void httpDataGotten(String urlString, String dataFormat, Object data, Object tag);
}
