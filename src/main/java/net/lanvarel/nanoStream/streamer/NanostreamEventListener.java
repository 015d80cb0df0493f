/*
 * Callback through which stream events are delivered as NanostreamEvent objects.
 */
package net.lanvarel.nanoStream.streamer;

public interface NanostreamEventListener
{
	void onNanostreamEvent(NanostreamEvent event);
}
