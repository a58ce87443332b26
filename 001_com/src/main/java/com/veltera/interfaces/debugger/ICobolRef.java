/*
 * Source-line reference returned by IListing.toCobolLine. It carries the program, file and file
 * index, copy depth, copy file index and line.
 */
package com.veltera.interfaces.debugger;

public interface ICobolRef {

   public String progname();

   public String filename();

   public short getFileIndex();

   public byte getCopyDeep();

   public short getCopyFileIndex();

   public int lineNo();

   public boolean isCopyStatement();
}
