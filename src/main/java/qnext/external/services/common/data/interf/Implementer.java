package qnext.external.services.common.data.interf;

/**
 * The side of a client graph that implements the requests: it is given the sink its requests go
 * to, and hands the sink its responses come in on.
 */
public interface Implementer
{
	public void setRequestSink(DataReceiver sink);

	public DataReceiver getResponseSink();
}
