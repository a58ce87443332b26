package com.veltera.intf;

/**
 * Mirrors the native key description; k_part has room for at most NPARTS parts.
 */
public class KeyDesc {
  public static final int NPARTS       = 8;/* number of parts in a key desc.    */

  public short k_flags;/* key-type flags.            */
  public short k_nparts;/* number of parts in key.    */
  /**
   * The array slots start as null and must be filled, up to k_nparts, before the object is passed
   * to native code.
   */
  public KeyPart k_part[] = new KeyPart[NPARTS];/* the parts (offset, len, type).    */
  public String toString() {
    String str="k_flags="+k_flags+", k_nparts="+k_nparts;
    // Only the first k_nparts parts are printed; if k_nparts exceeds NPARTS, the loop throws an
    // index exception.
    for(int i=0;i<k_nparts;i++) {
      str+=", ["+i+"] "+k_part[i];
    }
    return str;
  } 
}
