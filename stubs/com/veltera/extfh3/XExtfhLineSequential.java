package com.veltera.extfh3;

/**
 * Stand-in for the external file handler (EXTFH) bridge: the external handler can't be had here,
 * so the records are kept by the runtime's own handler, DynamicLSeq8bit.
 */
public class XExtfhLineSequential extends com.veltera.io.DynamicLSeq8bit {
}
