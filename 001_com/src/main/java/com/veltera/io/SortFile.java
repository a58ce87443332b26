/*
 * Spools fixed-size sort items to a temporary file and reads them back one at a time into a single
 * shared item. The expected order is create, write each item, close, openRead, then read until
 * isAtEnd, then close. Closing the output first flushes its 1 MiB buffer, so every item is in the
 * file before reading starts.
 */
package com.veltera.io;

import com.veltera.rts.Config;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.rts.SortKeyItem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SortFile implements RuntimeErrorsNumbers
{
  /**
   * Directory for the temporary files, taken from the .sort.dir setting; when it is unset, the
   * system default temp directory is used.
   */
  public static final String tmpDir = Config.a(".sort.dir",(String)null);

  private static final int BUFSIZE = 1024 * 1024;

  private File file;

  private InputStream inp;
  private OutputStream out;
  private boolean eof;

  ItemToSort buffer;

  public SortFile(int itemSize,SortKeyItem[] keysToSortOn)
  {
    byte[] memory = new byte[itemSize];
    buffer = new ItemToSort(keysToSortOn,memory);
  }

  protected void finalize()
  {
    close();
    if (file != null) file.delete();
  }
  
  void create() throws IOException
  {
    if (tmpDir != null) {
      file = File.createTempFile("srt",".srt",new File(tmpDir));
    } else {
      file = File.createTempFile("srt",".srt");
    }
    file.deleteOnExit();
    out = new BufferedOutputStream(new FileOutputStream(file),BUFSIZE);
  }
  void openRead() throws IOException
  {
    inp = new BufferedInputStream(new FileInputStream(file),BUFSIZE);
    eof = false;
  }
  void close()
  {
    try {
      if (inp != null) {
        inp.close();
        inp = null;
      }
      if (out != null) {
        out.close();
        out = null;
      }
    } catch (IOException ex) {
    }
  }
  void write(ItemToSort item) throws IOException
  {
    if (out != null) {
      out.write(item.memory);
    } else {
      throw new FileNotOpenException();
    }
  }
  void read() throws IOException
  {
    if (inp != null) {
      if (!eof) {
        // Each read overwrites the shared buffer's memory. Once a read returns no data, eof stays
        // set and later reads leave the buffer unchanged.
        if (inp.read(buffer.memory) <= 0) {
          eof = true;
        }
      }
    } else {
      throw new FileNotOpenException();
    }
  }
  boolean isAtEnd()
  {
    return eof;
  }
}
