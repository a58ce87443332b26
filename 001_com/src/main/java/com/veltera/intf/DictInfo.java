package com.veltera.intf;

/**
 * Mirrors the native dictionary structure filled in by isindexinfo, with field names and types to
 * match.
 */
public class DictInfo {
  public short di_nkeys;/* number of indexes (keys)         */
  public short di_recsize;/* size of data records             */
  public short di_idxsize;/* size of index records            */
  public int di_nrecords;/* number of data records           */
  public String toString() {
    return "di_nkeys="+di_nkeys+", di_recsize="+di_recsize+", di_idxsize="+di_idxsize+", di_nrecords="+di_nrecords;
  } 
}
