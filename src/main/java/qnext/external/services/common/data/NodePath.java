package qnext.external.services.common.data;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.lib.serial.io.ByteInput;

/**
 * Where a node stands: its Duid and its version. Written as the Duid followed by the version.
 */
public class NodePath implements Serializable, Comparable, Cloneable
{
	private Duid duid;
	private NodeByteValue version;

	private static final java.util.Random IDS = new java.util.Random();

	/**
	 * The path of a new node: a new 63-bit Duid, drawn at random so that the nodes of different
	 * peers don't collide; 0 (NONE) and 1 (DEFAULT_PARENT) are never drawn.
	 */
	public NodePath()
	{
		this(newDuid());
	}

	private static Duid newDuid()
	{
		long id;
		do {
			id = IDS.nextLong() & Long.MAX_VALUE;
		} while (id <= 1L);
		return new Duid(id);
	}

	public NodePath(Duid duid)
	{
		this(duid, NodeByteValue.getDefault());
	}

	public NodePath(Duid duid, NodeByteValue version)
	{
		this.duid = duid;
		this.version = version;
	}

	public Duid getDuid()
	{
		return duid;
	}

	public NodeByteValue getVersion()
	{
		return version;
	}

	public void update(NodeByteValue version)
	{
		this.version = version;
	}

	@Override
	public String toString()
	{
		return "DUID=" + duid + " Version=" + version;
	}

	@Override
	public int hashCode()
	{
		return (null == duid ? 0 : duid.hashCode()) ^ version.hashCode();
	}

	@Override
	public boolean equals(Object object)
	{
		NodePath other = (NodePath) object;
		return (null == duid ? null == other.duid : duid.equals(other.duid)) && version.equals(other.version);
	}

	/** By Duid, then by version, so all versions of one node sort next to each other. */
	public int compareTo(Object object)
	{
		NodePath other = (NodePath) object;
		int order = duid.compareTo(other.duid);
		if (0 == order)
		{
			order = version.compareTo(other.version);
		}
		return order;
	}

	/** A shallow copy; the Duid and version are immutable. */
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public void writeTo(DataOutputStream out) throws IOException
	{
		duid.writeTo(out);
		version.writeTo(out);
	}

	/** Reads the version of this path; the Duid in the stream must be this path's. */
	public void readFrom(ByteInput in) throws IOException
	{
		Duid read = Duid.read(in);
		if (null != duid && false == duid.equals(read))
		{
			throw new IllegalStateException("Deserialized Duid differs from the one before.");
		}
		duid = read;
		version = NodeByteValue.read(in);
	}

	public static NodePath readPath(ByteInput in) throws IOException
	{
		Duid duid = Duid.read(in);
		return new NodePath(duid, NodeByteValue.read(in));
	}
}
