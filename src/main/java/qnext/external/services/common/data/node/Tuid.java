package qnext.external.services.common.data.node;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;

import qnext.external.services.common.data.Duid;
import qnext.external.services.common.data.NodeByteValue;
import qnext.external.services.common.data.NodePath;
import qnext.external.services.lib.io.serial.DataReader;
import qnext.external.services.lib.io.stream.StreamLogger;
import qnext.external.services.lib.io.stream.StreamSerializable;

/**
 * This is the super class of the container object of data in Framework.
 */
public class Tuid implements StreamSerializable, Serializable, Comparable, Cloneable
{
	/**
	 * Data type
	 */
	protected qnext.external.services.common.data.Tuid type;

	/**
	 * The path in the Data Group Tree.
	 */
	protected NodePath path;

	private final static StreamLogger defaultLogger = null;

	/**
	 * Creates new TUID with a specified type.
	 *
	 * Creates the data tree path automatically.
	 *
	 * @param ty data type value
	 */
	public Tuid(qnext.external.services.common.data.Tuid ty) {

		type = ty;
		path = new NodePath();
	}

	/**
	 * Creates new TUID of this object's type.
	 *
	 * @param duid Duid to create path
	 */
	protected Tuid(Duid duid) {
		// This calls the overridable getType before subclass fields are set, so an override used
		// here must not depend on them.
		type = getType();
		path = new NodePath(duid);
	}

	private Tuid(qnext.external.services.common.data.Tuid ty, NodePath pt) {
		type = ty;
		path = pt;
	}

	/*
	 * Copy Constructor
	 */
	public Tuid(Tuid tuid) {
		try {
			path = (NodePath)tuid.path.clone();
			type = tuid.type;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates new TUID from a type, a duid and a version.
	 *
	 * @param ty data type value
	 * @param duid duid of the tuid
	 * @param version version of the tuid
	 */
	public Tuid(qnext.external.services.common.data.Tuid ty, Duid duid, NodeByteValue version) {

		this(ty, new NodePath(duid, version));
	}

	/*
	 * Tuid part of accessors
	 */
	public NodePath getPath() {

		return path;
	}

	public NodeByteValue getVersion() {

		return path.getVersion();
	}

	public qnext.external.services.common.data.Tuid getType() {

		return type;
	}

	public Duid getTuid() {

		return path.getDuid();
	}

	public Duid getDuid() {

		return getTuid();
	}

	/*
	 * 
	 * Canonicalizers
	 * 
	 */

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Tuid)) {
			return false;
		}
		Tuid tuid = (Tuid)object;
		NodePath p = tuid.getPath();
		qnext.external.services.common.data.Tuid t = tuid.getType();

		return (path.equals(p) && type.equals(t));
	}

	@Override
	public String toString() {

		return "TUID=" + type.toString() + " " + path.toString();
	}

	@Override
	public int hashCode() {

		// Hashing on the path alone stays consistent with equals, since equal tuids always share a
		// path.
		return path.hashCode();
	}

	/**
	 * Ordering ignores the type, so tuids with the same path and different types compare as 0
	 * while not being equal.
	 */
	public int compareTo(Object object) {
		NodePath p = ((Tuid)object).getPath();

		return path.compareTo(p);
	}

	public void update(NodeByteValue version) {

		path.update(version);
	}

	/*
	 * 
	 * I/O
	 * 
	 */

	public void writeTo(DataOutputStream dos) throws IOException {

		// The wire order is path, then type. readFrom and readTuid read them in the same order.
		path.writeTo(dos);
		type.writeTo(dos);
	}

	public void readFrom(DataReader dis) throws IOException {

		path.readFrom(dis);

		qnext.external.services.common.data.Tuid newType = qnext.external.services.common.data.Tuid.read(dis);
		// Types are compared by identity, and a mismatch throws after the path has already been
		// overwritten.
		if (newType != type) {
			throw new IllegalStateException("Deserialized Tuid differs from the one before.");
		}
	}

	/*
	 * I/O Helpers
	 */
	public static Tuid readTuid(DataReader dis) throws IOException {

		NodePath p = NodePath.readPath(dis);
		qnext.external.services.common.data.Tuid type = qnext.external.services.common.data.Tuid.read(dis);
		Tuid tu = new Tuid(type, p);

		return tu;
	}

	// reads a Tuid and rewinds the stream to where it was
	public static Tuid peekTuid(DataReader dis) throws IOException {

		// The stream is reset to this mark after reading, so the caller reads the same tuid again.
		dis.mark(0);
		Tuid tu = readTuid(dis);
		dis.reset();
		return tu;
	}
}
