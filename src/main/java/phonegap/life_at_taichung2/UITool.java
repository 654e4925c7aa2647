/*
 * Process-wide screen metrics kept in static fields; they are zero until assigned, and density
 * defaults to 1.
 */
package phonegap.life_at_taichung2;

public class UITool {
	
	public static float dpWidth = 0.0f;
	
	public static float dpHeight = 0.0f;
	
	public static float density = 1.0f;
	
	public static int widthPixels = 0;
	
	public static int heightPixels = 0;
}
