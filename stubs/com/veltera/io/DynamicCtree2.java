package com.veltera.io;

/**
 * Stand-in for the file handler of the "ctree2" setting: that engine can't be had here, so the
 * records are kept by the default handler, DynamicJIsam.
 */
public class DynamicCtree2 extends DynamicJIsam {
}
