package qnext.external.services.common.data.packet;

// SKELETON
public class CommandPacket {
}
