package qnext.external.services.common.data;

import java.io.Serializable;

/**
 * Names the data stream of a node: streams of the same node have equal keys, so a request that
 * opens a stream and one that closes it cancel each other out.
 */
public class StreamKey implements Serializable
{
	private final Duid duid;

	public StreamKey(Duid duid)
	{
		this.duid = duid;
	}

	public Duid getDuid()
	{
		return duid;
	}

	@Override
	public boolean equals(Object object)
	{
		return (object instanceof StreamKey) && duid.equals(((StreamKey) object).duid);
	}

	@Override
	public int hashCode()
	{
		return duid.hashCode();
	}

	@Override
	public String toString()
	{
		return "StreamKey[" + duid + "]";
	}
}
