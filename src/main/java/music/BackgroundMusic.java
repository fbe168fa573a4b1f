/*
 * Plays one bundled sound resource on a gapless loop by keeping two MediaPlayers for the same
 * track: the current one and a pre-created copy chained to it with setNextMediaPlayer. When the
 * current player finishes, loopListener releases it, promotes the copy and has prepareNext queue a
 * fresh copy, so the chain renews itself each pass. play first calls stop, which releases both
 * players, and then builds a new pair; pause and resume use pausedPlayer to restart only the
 * player that was paused. The state field changes on play, prepare, pause, resume and stop, and
 * getState exposes it to the caller.
 */
package music;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

public class BackgroundMusic
{
    private final Context context;
    private MediaPlayer musicPlayer;
    private MediaPlayer nextPlayer;
    private int resourceId;
    /**
     * Starts at -1; play sets 6, the prepared callback and resume set 3, pause sets 2 and stop
     * sets 1; LocalPlayer reads the value 2 to decide whether to replay a pending request.
     */
    private int state;
    /**
     * Records which player pause stopped, 0 for musicPlayer and 1 for nextPlayer, and -1 when
     * none; resume restarts only that one.
     */
    private int pausedPlayer;

    /**
     * Restarts the track by releasing the finished player and creating a new one from resourceId;
     * it re-attaches itself so the restart repeats, and any failure is only logged.
     */
    private final MediaPlayer.OnCompletionListener switchListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer)
        {
            // stop nulls musicPlayer, so a completion that arrives after stopping does nothing.
            if (BackgroundMusic.this.musicPlayer == null)
            {
                return;
            }
            try
            {
                BackgroundMusic.this.musicPlayer.release();
                BackgroundMusic.this.musicPlayer = MediaPlayer.create(BackgroundMusic.this.context, BackgroundMusic.this.resourceId);
                BackgroundMusic.this.musicPlayer.start();
                BackgroundMusic.this.musicPlayer.setOnCompletionListener(BackgroundMusic.this.switchListener);
            }
            catch (final Exception ex)
            {
                Log.d("BackgroundMusic", "Somthing went wrong in MediaPlayer.OnCompletionListener");
            }
        }
    };

    /**
     * By the time this fires, the platform has already handed playback to nextPlayer; the finished
     * player is released and the queued one becomes current.
     */
    private final MediaPlayer.OnCompletionListener loopListener = new MediaPlayer.OnCompletionListener()
    {
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer)
        {
            if (BackgroundMusic.this.musicPlayer == null)
            {
                return;
            }
            BackgroundMusic.this.musicPlayer.release();
            BackgroundMusic.this.musicPlayer = BackgroundMusic.this.nextPlayer;
            // The listener belongs to the old player instance, so prepareNext must attach it again
            // to the new current player and queue another copy.
            BackgroundMusic.this.prepareNext();
        }
    };

    public BackgroundMusic(final Context context)
    {
        this.musicPlayer = null;
        this.nextPlayer = null;
        this.state = -1;
        this.pausedPlayer = -1;
        this.context = context;
    }

    // Queues a fresh copy of the track so it loops without a gap
    private void prepareNext()
    {
        this.nextPlayer = MediaPlayer.create(this.context, this.resourceId);
        // Needs musicPlayer to be non-null; the platform starts nextPlayer as soon as musicPlayer
        // ends, so there is no gap.
        this.musicPlayer.setNextMediaPlayer(this.nextPlayer);
        this.musicPlayer.setOnCompletionListener(this.loopListener);
    }

    public void play(final int resourceId)
    {
        // Players of an earlier track are released before new ones replace them.
        this.stop();
        // Stored before the players are created because prepareNext and both completion listeners
        // rebuild players from this id.
        this.resourceId = resourceId;
        (this.musicPlayer = MediaPlayer.create(this.context, resourceId)).setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            public void onPrepared(final MediaPlayer mediaPlayer)
            {
                BackgroundMusic.this.state = 3;
                BackgroundMusic.this.musicPlayer.start();
            }
        });
        this.state = 6;
        this.prepareNext();
    }

    public void stop()
    {
        // The state becomes 1 even when nothing was playing; nulling the fields makes later
        // completion callbacks return early.
        this.state = 1;
        if (this.musicPlayer != null)
        {
            this.musicPlayer.stop();
            this.musicPlayer.reset();
            this.musicPlayer.release();
            this.musicPlayer = null;
        }
        if (this.nextPlayer != null)
        {
            this.nextPlayer.stop();
            this.nextPlayer.reset();
            this.nextPlayer.release();
            this.nextPlayer = null;
        }
    }

    public void pause()
    {
        // Both players are checked because, after a hand-off, the sound may come from either one.
        if (this.musicPlayer != null && this.musicPlayer.isPlaying())
        {
            this.musicPlayer.pause();
            this.pausedPlayer = 0;
            this.state = 2;
        }
        if (this.nextPlayer != null && this.nextPlayer.isPlaying())
        {
            this.nextPlayer.pause();
            this.pausedPlayer = 1;
            this.state = 2;
        }
    }

    public void resume()
    {
        if (this.musicPlayer != null && this.pausedPlayer == 0)
        {
            this.state = 3;
            this.musicPlayer.start();
        }
        if (this.nextPlayer != null && this.pausedPlayer == 1)
        {
            this.state = 3;
            this.nextPlayer.start();
        }
        // Cleared even when nothing was restarted, so a second resume call does nothing.
        this.pausedPlayer = -1;
    }

    public MediaPlayer getPlayer()
    {
        return this.musicPlayer;
    }

    public MediaPlayer getNextPlayer()
    {
        return this.nextPlayer;
    }

    public int getState()
    {
        return this.state;
    }

    public boolean isPlaying()
    {
        return (this.musicPlayer != null && this.musicPlayer.isPlaying()) || (this.nextPlayer != null && this.nextPlayer.isPlaying());
    }
}
