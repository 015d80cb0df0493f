package net.lanvarel.nanoStream.streamer;

/**
 * An event of the stream: type 0 is a status (code 0 started, 1 stopped), type 1 the native
 * statistics and type 2 the statistics as nanoStream forwards them.
 */
public class NanostreamEvent
{
	private int type;
	private int code;
	private long param1, param2, param3, param4;

	public NanostreamEvent(int type, int code)
	{
		this(type, code, 0, 0, 0, 0);
	}

	public NanostreamEvent(int type, int code, long param1, long param2, long param3, long param4)
	{
		this.type = type;
		this.code = code;
		this.param1 = param1;
		this.param2 = param2;
		this.param3 = param3;
		this.param4 = param4;
	}

	public int GetType() { return type; }
	public int GetCode() { return code; }
	public long GetParam1() { return param1; }
	public long GetParam2() { return param2; }
	public long GetParam3() { return param3; }
	public long GetParam4() { return param4; }
}
