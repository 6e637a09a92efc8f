/*
 * Process-wide singleton that forwards music commands to the GameInteractor held by
 * GameConvoScreen and remembers the last MusicType set.
 */
package com.belvilio.kai.game;

import app.log.Logger;

import java.util.Random;

public class MusicPlayer {

    private Logger log = Logger.forClass(MusicPlayer.class);


    private static final String[] TRACKS = {"waking-up-happy.mp3", "happy-walker.mp3"};

    public MusicType getMusicType() {
        return musicType;
    }

    private MusicType musicType;
    private boolean stopped = false;

    private static MusicPlayer instance = null;

    private MusicPlayer() {

    }

    /**
     * Creates the single instance on first use. The constructor is private, so this is the only
     * way to get one.
     */
    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    private void initBackgroundMusic(String tuneFile) {
        GameConvoScreen.getInstance().getGameInteractor().initializeBackgroundMusic(tuneFile);
    }

    private void initTimesUpMusic(String timesUpTune) {
        GameConvoScreen.getInstance().getGameInteractor().initializeTimesUpMusic(timesUpTune);
    }

    /**
     * nextInt(2) yields 0 or 1, so each call picks one of the two TRACKS entries as background
     * music and always sets the same times-up tune.
     */
    public void initMusic() {
        Random random = new Random();
        int index = random.nextInt(2);
        initBackgroundMusic(TRACKS[index]);
        initTimesUpMusic("feeling-so-happy.mp3");
    }

    public void play() {
        GameConvoScreen.getInstance().getGameInteractor().playMusic();
    }

    /**
     * The interactor gets the numeric value as text, "0" for Background and "1" for TimesUp,
     * before the type is stored.
     */
    public void setMusicType(MusicType musicType) {
        new StringBuilder().append("type:: ").append(String.valueOf(musicType.value));
        GameConvoScreen.getInstance().getGameInteractor().setMusicType(String.valueOf(musicType.value));
        this.musicType = musicType;
    }

    /**
     * Only true triggers stop(); false just records the flag.
     */
    public void setStopped(boolean stopped) {
        this.stopped = stopped;
        if (stopped) {
            stop();
        }
    }

    public void stop() {
        GameConvoScreen.getInstance().getGameInteractor().stopMusic();
    }

    public enum MusicType {
        Background(0),
        TimesUp(1);

        private int value;

        MusicType(int value) {
            this.value = value;
        }
    }

}
