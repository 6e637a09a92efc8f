package com.belvilio.kai.interfaces;

/**
 * Playback controls that a media view exposes to its controller. Positions and seek use
 * milliseconds.
 */
public interface MediaControlListener {

	/**
	 * Play media stream
	 */
	public void play();

	/**
	 * Pause media stream
	 */
	public void pause();
	
	/**
	 * Return playback position
	 */
	public int getSeekPosition();

	/**
	 * @return current position
	 */
	public int getCurrentPosition();

	/**
	 * @return stream duration
	 */
	public int getDuration();

	/**
	 * Return playback state
	 * @return true if video is playing
	 */
	public boolean isPlaying();

	/**
	 * Seek to arbitrary position
	 */
	public void seek(int millis);
	/**
	 * Stop media stream
	 */
	public void stop();

	/**
	 * Set buffering state
	 */
	public void buffering(boolean buffering);
	
	/**
	 * Set fullscreen/windowed playback
	 */
	public void setFullScreen(boolean fullScreen);

}
