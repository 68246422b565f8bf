/*
 * Plays a short tone for each beep call while enabled, and drops calls that arrive while a tone is
 * still pending, so rapid calls do not queue up. beep sets the shared playing flag and hands
 * toneTask to a single background thread. That thread plays the tone, waits out its duration and
 * clears the flag; resetPlaying clears the flag from outside.
 */
package com.drametix.tagaccess.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.tinylog.Logger;

public class BeepManager {
    private static BeepManager instance;

    private volatile boolean enabled = false;
    private volatile boolean playing = false;
    /**
     * A volume of 100 is the ToneGenerator maximum, played on the music stream.
     */
    private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
    private ReentrantLock stateLock = new ReentrantLock();
    private ReentrantLock toneLock = new ReentrantLock();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private BeepManager() {
    }

    public static BeepManager getInstance() {
        if (instance == null) {
            instance = new BeepManager();
        }
        return instance;
    }

    public void beep() {
        // tryLock skips the beep instead of blocking while resetPlaying holds the lock.
        if (enabled && !playing && stateLock.tryLock()) {
            playing = true;
            executor.submit(toneTask);
            stateLock.unlock();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private Runnable toneTask = new Runnable() {
        @Override
        public void run() {
            boolean locked = toneLock.tryLock();
            // If enabled is switched off after beep has queued this task, playing stays true, so
            // later beeps are dropped until resetPlaying runs.
            if (locked && playing && enabled) {
                toneGenerator.startTone(54, 25);
                try {
                    // Sleeping for the tone's 25 ms keeps playing true until the tone ends, so a
                    // beep that arrives during the tone is dropped.
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Logger.error(e.getMessage());
                }
                playing = false;
            }
            if (locked) {
                toneLock.unlock();
            }
        }
    };

    public void resetPlaying() {
        stateLock.lock();
        playing = false;
        stateLock.unlock();
    }
}
