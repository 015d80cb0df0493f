package net.lanvarel.nanoStream.streamer;

/**
 * Carries a nanoResults code and its description.
 */
public class NanostreamException extends Exception
{
	public NanostreamException(int code, String description)
	{
		super(code + ": " + description);
	}
}
