/*
 * Checks the phrase pages. The category list has six rows, and a category's sentences carry their
 * Chinese and pinyin under the English, each with a sound button. A tap on that button saves the
 * MP3 under cachedMP3 in storage and plays it, and a later tap plays the saved copy.
 */
package phonegap.life_at_taichung2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static phonegap.life_at_taichung2.TestSupport.*;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HowToSpeakTest {

	/**
	 * Opens the category list, checks its six rows, and returns the sentence list opened from the
	 * row at category.
	 */
	private static LPGeneralActivity openSentences(int category) {
		HomeActivity home = startHome();
		LPGeneralActivity categories = tapAndOpen(home, home.findViewById(R.id.btnHowSpeak));
		assertEquals(6, ((ListView) categories.findViewById(R.id.mainListView)).getAdapter().getCount());
		return tapAndOpen(categories, row(categories, category).findViewById(R.id.itemLayout));
	}

	@Test
	public void aCategoryListsItsSentencesWithChinesePronunciationAndSound() {
		LPGeneralActivity food = openSentences(2);
		View row = row(food, 1);
		assertEquals("Not spicy, please.", ((TextView) row.findViewById(R.id.txtTitle)).getText().toString());
		// The translation is the Chinese line, a line break, then its pinyin.
		assertEquals("不要辣。\nBú yào là.", ((TextView) row.findViewById(R.id.txtTranslation)).getText().toString());
		// A nonzero max width means the sound button is shown for a row with a sound file;
		// LPItemAdapterTest sees 32 when shown and 0 when hidden.
		assertTrue(((ImageButton) row.findViewById(R.id.btnSound)).getMaxWidth() > 0);
	}

	@Test
	public void soundButtonDownloadsTheFileIntoCachedMp3AndPlaysIt() {
		// the host's player needs to know each sound it is given
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		LPGeneralActivity greetings = openSentences(5);
		// Reads the activity's private mediaPlayer field so the test can check and stop playback.
		MediaPlayer player = ReflectionHelpers.getField(greetings, "mediaPlayer");
		File mp3 = new File(Global.storagePath, "cachedMP3/greetings_2.mp3");
		row(greetings, 1).findViewById(R.id.btnSound).performClick();
		waitFor(() -> player.isPlaying());
		// By the time playback starts, the file holds all 1152 bytes.
		assertEquals(1152, mp3.length());

		// played again from the cache
		player.stop();
		row(greetings, 1).findViewById(R.id.btnSound).performClick();
		// No waitFor is needed here: with the file already in cachedMP3, playback starts within
		// the click.
		assertTrue(player.isPlaying());
	}
}
