/*
 * Encodes a BufferedImage with ImageEncoder and writes it to a file with the jpg extension, in the
 * same directory as the requested file. Depending on overwriteIfExists, an existing file is either
 * refused with FileExistsException or deleted first. write returns true only after the bytes have
 * been flushed.
 */
package qnext.external.services.lib.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import qnext.external.services.lib.file.FileUtils;
import qnext.external.services.lib.image.codec.ImageEncoder;

public class JpgWriter
{
  public static final String JPG_EXTENSION = "jpg";

  public static boolean write(BufferedImage img, File writeToFile, boolean overwriteIfExists)
    throws IOException, JpgWriter.FileExistsException
  {
    boolean ok = false;
    File jpgFile = null;
    FileOutputStream fo = null;
    ByteArrayOutputStream bao = null;
    try
    {
      // The requested name gets the jpg extension, so the file written can differ from the File
      // passed in.
      jpgFile = new File(writeToFile.getParent(), FileUtils.replaceExtension(writeToFile.getName(), "jpg"));

      if (jpgFile.exists() == true)
      {
        if (overwriteIfExists != true)
        {
          throw new JpgWriter.FileExistsException(jpgFile.getPath());
        }
        jpgFile.delete();
      }

      fo = new FileOutputStream(jpgFile);

      bao = ImageEncoder.encode(img);
      bao.writeTo(fo);
      fo.flush();
      ok = true;
    }
    catch (IOException e)
    {
      // A failed write deletes the partial file and rethrows; other exceptions are only printed,
      // and write then returns false.
      if (null != jpgFile)
        jpgFile.delete();
      throw e;
    }
    catch (JpgWriter.FileExistsException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Both streams are closed in finally, so close can throw an IOException out of write even
      // after a successful write.
      if (null != fo)
        fo.close();
      if (null != bao)
        bao.close();
    }
    return ok;
  }

  public static class FileExistsException extends Exception
  {
    public FileExistsException(String message)
    {
      super(message);
    }
  }
}
