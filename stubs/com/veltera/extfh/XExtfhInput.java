package com.veltera.extfh;

/**
 * Stand-in for the external file handler (EXTFH) bridge: the external handler can't be had here,
 * so the records are kept by the runtime's own handler, DeviceFile.Input.
 */
public class XExtfhInput extends com.veltera.io.DeviceFile.Input {
}
