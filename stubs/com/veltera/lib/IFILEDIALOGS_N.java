package com.veltera.lib;

/**
 * Stand-in for IFILEDIALOGS_N, C$OPENSAVEBOX's native routine on Windows for the 2236-byte data block: it
 * drives the Windows IFileDialog box, a native host that can't be had here. The Java
 * open/save box (J$OPENSAVEBOX) shows the box, with the same op-codes and data block.
 */
public class IFILEDIALOGS_N extends J$OPENSAVEBOX {
}
