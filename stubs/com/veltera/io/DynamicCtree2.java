package com.veltera.io;

/**
 * Stand-in for the c-tree (second interface) file handler: that engine can't be had here, so the records are kept by
 * the default handler, DynamicJIsam.
 */
public class DynamicCtree2 extends DynamicJIsam {
}
