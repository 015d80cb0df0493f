package net.lanvarel.nanoStream.streamer;

/**
 * A video size supported by the camera.
 */
public class Resolution
{
	public final int width;
	public final int height;

	public Resolution(int width, int height)
	{
		this.width = width;
		this.height = height;
	}
}
