package qnext.external.services.lib.external.util.bitfield;

import java.io.Serializable;

import qnext.external.services.lib.serial.io.ByteStreamable;

/** Bit field type that can be serialized and written to and read from byte streams. */
public interface SerBitField extends ByteStreamable, Serializable, BitFieldType {
}
