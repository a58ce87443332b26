package com.veltera.io;

/**
 * Stand-in for the file handler of the "dci" setting: that engine can't be had here, so the
 * records are kept by the default handler, DynamicJIsam.
 */
public class DynamicDci extends DynamicJIsam {
}
