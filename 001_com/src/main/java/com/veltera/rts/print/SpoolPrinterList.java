/*
 * Keeps one registry of LocalSpoolPrinter objects per VelteraSystem, keyed by an int id, plus two
 * stacks of current printers: one for client-side and one for server-side printers. The serverSide
 * flag picks which stack getCurrentSpoolPrinter and the newSpoolPrinter methods use. Creating a
 * printer pushes it, making it current, with the previous top passed as its parent.
 * setCurrentSpoolPrinter and removeSpoolPrinter reorder or shrink the stacks so that the top stays
 * the current printer.
 */
package com.veltera.rts.print;

import com.veltera.gui.Events;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SpoolPrinterList {

  /**
   * Last id handed out; public creation pre-increments it, so those ids start at 1 and 0 is left
   * for the default printer made on an empty stack.
   */
  private int prog;
  private Map<Integer, LocalSpoolPrinter> spoolPrinters = new HashMap<Integer, LocalSpoolPrinter>();
  private Stack<LocalSpoolPrinter> spoolPrinterStack= new Stack<LocalSpoolPrinter>();
  private Stack<LocalSpoolPrinter> ssSpoolPrinterStack= new Stack<LocalSpoolPrinter>();
  private boolean serverSide;

  /**
   * One list per VelteraSystem entry, created lazily on first use.
   */
  public static SpoolPrinterList get() {
    SpoolPrinterList spl = (SpoolPrinterList) VelteraSystem
        .get(SpoolPrinterList.class);
    if (spl == null) {
      spl = new SpoolPrinterList();
      VelteraSystem.set(SpoolPrinterList.class, spl);
    }
    return spl;
  }

  public boolean isServerSide() {
    return serverSide;
  }

  public void setServerSide(boolean serverSide) {
    this.serverSide = serverSide;
  }

  public void setCurrentSpoolPrinter(LocalSpoolPrinter lsp) throws IOException {
    if(lsp != null) {
      // The printer's own side picks the stack, not the list's serverSide flag; removing it first
      // keeps it in the stack only once while moving it to the top.
      if(lsp.isServerSide()) {
        if(ssSpoolPrinterStack.contains(lsp)) {
          ssSpoolPrinterStack.remove(lsp);
        }
        ssSpoolPrinterStack.push(lsp);
      } else {
        if(spoolPrinterStack.contains(lsp)) {
          spoolPrinterStack.remove(lsp);
        }
        spoolPrinterStack.push(lsp);
      }
    } else {
      // Null clears both stacks but leaves the id map intact.
      spoolPrinterStack.clear();
      ssSpoolPrinterStack.clear();
    }
  }

  public LocalSpoolPrinter getCurrentSpoolPrinter() throws IOException {
    if(serverSide) {
      if(ssSpoolPrinterStack.isEmpty()) {
        // An empty stack gets a default printer with id 0, which also replaces any earlier map
        // entry under 0.
        newSpoolPrinter(0);
      }
      return ssSpoolPrinterStack.peek();
    } else {
      if(spoolPrinterStack.isEmpty()) {
        newSpoolPrinter(0);
      }
      return spoolPrinterStack.peek();
    }
  }

  public LocalSpoolPrinter newSpoolPrinter() throws IOException {
    return newSpoolPrinter(++prog);
  }

  private LocalSpoolPrinter newSpoolPrinter(int id) throws IOException {
    LocalSpoolPrinter parent = null;
    if(serverSide) {
      if(!ssSpoolPrinterStack.isEmpty()) {
        parent = ssSpoolPrinterStack.peek();
      }
    } else {
      if(!spoolPrinterStack.isEmpty()) {
        parent = spoolPrinterStack.peek();
      }
    }
    LocalSpoolPrinter lsp = new LocalSpoolPrinter(id, serverSide, parent);
    spoolPrinters.put(id, lsp);
    if(serverSide) {
      ssSpoolPrinterStack.push(lsp);
    } else {
      spoolPrinterStack.push(lsp);
    }
    return lsp;
  }

  public LocalSpoolPrinter newSpoolPrinter(boolean all, boolean highprec,
                                           boolean append, String userName,
                                           boolean dbcs) throws IOException {
    return newSpoolPrinter(all, highprec, append, userName, dbcs, null);
  }

  public LocalSpoolPrinter newSpoolPrinter(boolean all, boolean highprec,
      boolean append, String userName, boolean dbcs, Events e) throws IOException {
    LocalSpoolPrinter parent = null;
    if(serverSide) {
      if(!ssSpoolPrinterStack.isEmpty()) {
        parent = ssSpoolPrinterStack.peek();
      }
    } else {
      if(!spoolPrinterStack.isEmpty()) {
        parent = spoolPrinterStack.peek();
      }
    }
    // A configured default font is copied into the GUI factory's properties before the printer is
    // built.
    String defPrintFont = Config.a("veltera.print.default_font", (String)null);
    if (defPrintFont != null){
      ScreenUtility.getGuiFactory().setProperty(
          "veltera.print.default_font", defPrintFont);
    }
    LocalSpoolPrinter spoolPrinter = new LocalSpoolPrinter(++prog, all, highprec,
        append, userName, dbcs, e, serverSide, parent);
    spoolPrinters.put(prog, spoolPrinter);
    if(serverSide) {
      ssSpoolPrinterStack.push(spoolPrinter);
    } else {
      spoolPrinterStack.push(spoolPrinter);
    }
    return spoolPrinter;
  }

  public LocalSpoolPrinter getSpoolPrinter(int id) {
    return spoolPrinters.get(id);
  }

  public LocalSpoolPrinter removeSpoolPrinter(int id) throws IOException {
    LocalSpoolPrinter lsp = spoolPrinters.remove(id);
    if(lsp != null) {
      if(lsp.isServerSide()) {
        // Dropping the printer from its stack makes the one below it current if it was on top; an
        // unknown id returns null and changes nothing.
        ssSpoolPrinterStack.remove(lsp);
      } else {
        spoolPrinterStack.remove(lsp);
      }
    }
    return lsp;
  }
}
