/*
 * Adapts the UDP service to the RTP connector interface. Each of the four streams is created on
 * its first request, and the same instance is returned afterwards. Data and control packets go out
 * on their own ports through separate PacketOutputStreams that share one listener. The two inputs
 * are QueuedSourceStreams that hold only what is passed to their addChunk.
 */
package qnext.peernode.video.stream;

import javax.media.protocol.PushSourceStream;
import javax.media.rtp.OutputDataStream;
import javax.media.rtp.RTPConnector;

import qnext.services.api.UDPAPI;

public class RtpSocketConnector implements RTPConnector
{
	private int	dataPort, controlPort;
	private UDPAPI	udp;

	private QueuedSourceStream	dataInput					= null;
	private QueuedSourceStream	controlInput				= null;
	private PacketOutputStream	dataOutput					= null;
	private PacketOutputStream	controlOutput				= null;

	private PacketListener		listener;

	/**
	 * Takes the control port before the data port.
	 */
	public RtpSocketConnector(UDPAPI udp, int controlPort, int dataPort,
			PacketListener listener)
	{
		this.udp = udp;
		this.dataPort = dataPort;
		this.controlPort = controlPort;
		this.listener = listener;
	}

	public void close()
	{
	}

	public PushSourceStream getDataInputStream()
	{
		if (null == dataInput)
			dataInput = new QueuedSourceStream();
		return dataInput;
	}

	public PushSourceStream getControlInputStream()
	{
		if (null == controlInput)
			controlInput = new QueuedSourceStream();
		return controlInput;
	}

	public OutputDataStream getDataOutputStream()
	{
		if (null == dataOutput)
			dataOutput = new PacketOutputStream(udp, dataPort, listener);
		return dataOutput;
	}

	public OutputDataStream getControlOutputStream()
	{
		if (null == controlOutput)
			controlOutput = new PacketOutputStream(udp, controlPort, listener);
		return controlOutput;
	}

	/**
	 * Buffer sizes and RTCP bandwidth fractions all report -1, and the matching setters store
	 * nothing.
	 */
	public int getReceiveBufferSize()
	{
		return -1;
	}

	public void setReceiveBufferSize(int size)
	{
	}

	public int getSendBufferSize()
	{
		return -1;
	}

	public void setSendBufferSize(int size)
	{
	}

	public double getRTCPBandwidthFraction()
	{
		return -1;
	}

	public double getRTCPSenderBandwidthFraction()
	{
		return -1;
	}
}
