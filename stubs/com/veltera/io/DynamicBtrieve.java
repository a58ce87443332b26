package com.veltera.io;

/**
 * Stand-in for the file handler of the "btrieve" setting: that engine can't be had here, so the
 * records are kept by the default handler, DynamicJIsam.
 */
public class DynamicBtrieve extends DynamicJIsam {
}
