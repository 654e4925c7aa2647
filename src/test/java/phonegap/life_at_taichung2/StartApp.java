package phonegap.life_at_taichung2;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.CityPortalServer;

/**
 * The start: does the host's part for HomeActivity (creates it, runs the main looper past the
 * splash), prints what the home screen shows and saves its picture as target/home.png. Run it with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CityPortalServer.start();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the splash, the news request on its own thread, then the first title tick
		for (int i = 0; i < 40; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		View decor = home.getWindow().getDecorView();
		int[] buttons = { R.id.btnEvents, R.id.btnTrans, R.id.btnCityTour, R.id.btnEngServ,
				R.id.btnHowSpeak, R.id.btnCityGov, R.id.btnHotline };
		System.out.println("Home screen " + decor.getWidth() + "x" + decor.getHeight());
		for (int id : buttons) {
			ImageButton b = home.findViewById(id);
			System.out.println("  button " + b.getContentDescription() + " at " + b.getLeft() + "," + b.getTop()
					+ " size " + b.getWidth() + "x" + b.getHeight());
		}
		boolean panel = home.findViewById(R.id.newsBtnContainer).getVisibility() == View.VISIBLE;
		System.out.println("  news panel " + (panel ? "shown" : "hidden") + ": "
				+ ((TextView) home.findViewById(R.id.txtNewsTitle)).getText() + " | "
				+ ((TextView) home.findViewById(R.id.txtNewsDate)).getText() + " | "
				+ ((TextView) home.findViewById(R.id.txtMoreNews)).getText());
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/home.png");
	}
}
