/*
 * Handles keyboard-buffer requests from COBOL: args[0] picks an opcode, the rest are its operands,
 * and the answer comes back as a numeric literal that stays 1 unless a branch sets it. Opcodes 1,
 * 2 and 9 type text into the current window. Opcodes 3, 4, 6, 7 and 8 forward a request to the GUI
 * factory's keybuf and return its reply parsed as an int. Opcode 4 sets a capture target that is a
 * COBOL variable, and 7 and 8 set one that is a file. Opcode 5 fetches the captured text into that
 * target and then clears it, so 5 only does work after one of those.
 */
package com.veltera.lib_n;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;

public class W$KEYBUF implements VelteraCall
{
  /**
   * Capture target set by opcode 4 and filled by opcode 5; opcodes 7 and 8 null it, so only one of
   * buffer and fileName is active at a time.
   */
  private CobolVar buffer;
  private String fileName;
  /**
   * True only for opcode 8, so the captured text is appended to fileName instead of replacing it.
   */
  private boolean append;
  /**
   * Positive only when opcode 4 got a third argument; then opcode 5 writes into the first
   * maxBufferSize characters of buffer.
   */
  private int maxBufferSize;


  @Override
public void finalize()
  {
  }

  @Override
public void perform(int b,int nargs)
  {
  }

  @Override
public Object call(Object[] args)
  {
    // Stays 1 when the opcode is unknown, an operand is missing or the GUI call throws
    // IOException.
    int returnValue = 1;
    if(args != null && args.length > 0)
    {
      final int keybufType = ((CobolVar)args[0]).toint();
      switch (keybufType)
      {
        case 1:
        case 2:
          if(args.length > 1)
            returnValue = sendKeys(args[1].toString());
          break;
        case 3:
        case 6:
          try
          {
            returnValue = Integer.parseInt(ScreenUtility.getGuiFactory().keybuf(keybufType,new String[0]));
          }
          catch(IOException e)
          {
            ScreenUtility.handleIOException(e);
          }
          break;
        case 4:
          if(args.length > 1)
          {
            buffer = (CobolVar)args[1];
            fileName = null;
            append = false;
            String param[];
            if(args.length > 2)
            {
              // The size is also sent to the GUI side as the only keybuf parameter.
              maxBufferSize = ((CobolVar)args[2]).toint();
              param = new String[] {String.valueOf(maxBufferSize)};
            }
            else
              param = new String[0];
            try
            {
              returnValue = Integer.parseInt(ScreenUtility.getGuiFactory().keybuf(keybufType,param));
            }
            catch(IOException e)
            {
              ScreenUtility.handleIOException(e);
            }
          }
          break;
        case 5:
          // Without a target from opcode 4, 7 or 8, nothing is fetched and 1 is returned.
          if(buffer != null || fileName != null)
          {
            String data = null;
            try
            {
              data = ScreenUtility.getGuiFactory().keybuf(keybufType,new String[0]);
            }
            catch(IOException e)
            {
              ScreenUtility.handleIOException(e);
            }
            if(data != null)
            {
              if(buffer != null)
              {
                // E.g. maxBufferSize 10 and data "abc": the 10-character slice starting at
                // position 1 is set from "abc" and 10 is returned, not 3.
                if(maxBufferSize > 0)
                {
                  buffer.sub(1,maxBufferSize).set(data);
                  returnValue = maxBufferSize;
                }
                else
                {
                  buffer.set(data);
                  returnValue = data.length();
                }
              }
              else
              {
                PrintWriter out = null;
                try
                {
                  // An IOException while opening or writing is dropped, which leaves returnValue
                  // at 1.
                  out = new PrintWriter(new FileOutputStream(fileName,append));
                  out.write(data);
                  returnValue = data.length();
                }
                catch(IOException e)
                {
                }
                finally
                {
                  if(out != null)
                    out.close();
                }
              }
            }
            // The target is cleared even when no data came back, so each capture needs a new 4, 7
            // or 8 first.
            buffer = null;
            fileName = null;
            maxBufferSize = 0;
            append = false;
          }
          break;
        case 7:
        case 8:
          if(args.length > 1)
          {
            fileName = args[1].toString();
            append = keybufType == 8;
            buffer = null;
            maxBufferSize = 0;
            try
            {
              // The GUI side receives opcode 4 with no size, the same start request as a variable
              // capture; the file choice is held only in fileName and append.
              returnValue = Integer.parseInt(ScreenUtility.getGuiFactory().keybuf(4,new String[0]));
            }
            catch(IOException e)
            {
              ScreenUtility.handleIOException(e);
            }
          }
          break;
        case 9:
          if(args.length > 1)
          {
            String fn = args[1].toString();
            FileReader in = null;
            try
            {
              in = new FileReader(fn);
              char[] text = new char[1024];
              StringBuilder buffer = new StringBuilder();
              // Reads the whole file in 1024-char chunks until read returns -1; a missing or
              // unreadable file leaves returnValue at 1.
              for(int n = in.read(text); n >= 0; n = in.read(text))
                buffer.append(text,0,n);
              returnValue = sendKeys(buffer.toString());
            }
            catch(IOException e)
            {
            }
            finally
            {
              if(in != null)
              {
                try
                {
                  in.close();
                }
                catch(IOException e1)
                {
                }
              }
            }
          }
          break;
      }
    }
    return NumericVar.literal(returnValue,false);
  }

  private int sendKeys(String lns)
  {
    // Returns 1 when there is no current window, else whatever typeKeys returns.
    DisplayWindow cw = ScrFactory.getGUIEnviroment().getCurrentWindow();
    int ret = 1;
    if(cw != null)
    {
      // the keys go to the control that has the focus in the window's next ACCEPT
      ret = cw.typeKeys(lns);
    }
    return ret;
  }
}
