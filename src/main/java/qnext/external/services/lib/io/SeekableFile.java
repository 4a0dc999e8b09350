package qnext.external.services.lib.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

/**
 * A file read and written at any position.
 */
public class SeekableFile extends RandomAccessFile
{
	public SeekableFile(File file, String mode) throws FileNotFoundException
	{
		super(file, mode);
	}
}
