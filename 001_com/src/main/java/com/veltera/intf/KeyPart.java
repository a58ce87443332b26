package com.veltera.intf;

/**
 * A single segment of a key: its start offset, its length, and its type, one of the DIsam/PicoIsam
 * type constants.
 */
public class KeyPart {
  public short kp_start;/* start position of the key            */
  public short kp_leng;/* length of the key                    */
  public short kp_type;/* type of the key                      */
  public String toString() {
    return "kp_start="+kp_start+", kp_leng="+kp_leng+", kp_type="+kp_type;
  } 
}
