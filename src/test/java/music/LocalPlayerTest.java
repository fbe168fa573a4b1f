/*
 * Tests the player that MusicService exposes, looking only at the MediaPlayers it creates. Each
 * new MediaPlayer is recorded in creation order with a fixed 600000 ms duration, and the service
 * is created fresh before every test. The tests cover volume ducking through the audio focus
 * listener and the release of earlier players when a new track or background sound starts.
 */
package music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import app.alarm.ThemeResources;
import god.service.MusicService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalPlayerTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private MusicService service;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service = Robolectric.buildService(MusicService.class).create().get();
    }

    @Test
    public void volumeReturnsToFullWhenDuckingEnds() {
        // Plays the first light and dark resource pair; the idle lets prepare and start finish on
        // the main looper.
        service.getPlayer().play(ThemeResources.LIGHT_THEME_IDS[0], ThemeResources.DARK_THEME_IDS[0], true);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener of the last audio focus request is the one the player registered when it
        // started.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(
                (AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        // A duck-allowed loss lowers the volume to 0.2, and a gain puts it back to 1.0, each
        // within 0.01.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.2f, shadowOf(players.get(0)).getLeftVolume(), 0.01f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, shadowOf(players.get(0)).getLeftVolume(), 0.01f);
    }

    @Test
    public void playingANewTrackReleasesTheOldPlayers() {
        service.getPlayer().play(ThemeResources.LIGHT_THEME_IDS[0], ThemeResources.DARK_THEME_IDS[0], true);
        shadowOf(Looper.getMainLooper()).idle();
        // After the second play the first two players created have been released, and the third is
        // the one playing.
        service.getPlayer().play(ThemeResources.LIGHT_THEME_IDS[1], ThemeResources.DARK_THEME_IDS[1], true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
        assertTrue(players.get(2).isPlaying());
    }

    @Test
    public void aNewBackgroundSoundReleasesTheOldOne() {
        // The players made by the two background calls are both found released.
        service.getPlayer().playBackground(ThemeResources.STYLE_IDS[1]);
        service.getPlayer().playBackground(ThemeResources.STYLE_IDS[2]);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
    }
}
