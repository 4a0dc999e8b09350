/*
 * Bit values that TransferManager.getStatusFlags combines with OR into one overall status word.
 */
package qnext.external.services.file.client.logic;

/**
 * Status flags of the transfer manager.
 */
public interface StatusFlags
{
	final static int STATUS_CODE_1						= 0x0001;
	final static int STATUS_CODE_2						= 0x0002;
	final static int STATUS_CODE_3						= 0x0003;
	final static int STATUS_CODE_4						= 0x0004;
	final static int STATUS_CODE_5						= 0x0005;
	final static int STATUS_CODE_6						= 0x0006;
	final static int STATUS_CODE_7						= 0x0007;
	/**
	 * Same value as STATUS_CODE_2, and STATUS_CODE_4B repeats STATUS_CODE_4, so these names cannot
	 * be told apart in a flags word.
	 */
	final static int STATUS_IDLE						= 0x0002;
	final static int STATUS_CODE_4B					= 0x0004;
	/**
	 * From here on, each value is a separate single bit and can be tested with a mask.
	 */
	final static int STATUS_BUSY						= 0x0008;
	final static int STATUS_TRANSFER_ACTIVE	= 0X0010;
	final static int STATUS_DOWNLOADS_PENDING	= 0x0020;
	final static int STATUS_UPLOADS_PENDING  	= 0x0040;
	final static int STATUS_RESUMABLE_PENDING = 0x0080;
}
