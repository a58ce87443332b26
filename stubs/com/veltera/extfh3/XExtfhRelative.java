package com.veltera.extfh3;

/**
 * Stand-in for the external file handler (EXTFH) bridge: the external handler can't be had here,
 * so the records are kept by the runtime's own handler, DynamicRelative.
 */
public class XExtfhRelative extends com.veltera.io.DynamicRelative {
}
