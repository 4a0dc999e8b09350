/*
 * Holder for one cached block: its key, the byte array as passed in, start and end times, and
 * flags.
 */
package qnext.external.services.jukebox.common.media2;

public class CacheEntry {
	private CacheKey position;
	private byte data[];
	private long startTime;
	private long endTime;
	private int flags;

	/**
	 * Fields are set only here and have no setters; the byte array is stored without a copy, so
	 * its contents stay shared with the caller.
	 */
	public CacheEntry(CacheKey position, byte data[], long startTime, long endTime, int flags) {
		this.position = position;
		this.data = data;
		this.startTime = startTime;
		this.endTime = endTime;
		this.flags = flags;
	} // end cons

	public CacheKey getPosition() {
		return this.position;
	} // end getPosition

	public byte[] getData() {
		return this.data;
	} // end getData

	public long getStartTime() {
		return this.startTime;
	} // end getStartTime

	public long getEndTime() {
		return this.endTime;
	} // end getEndTime

	public int getFlags() {
		return this.flags;
	} // end getFlags

} // end class
