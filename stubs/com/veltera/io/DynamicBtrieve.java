package com.veltera.io;

/**
 * Stand-in for the Btrieve file handler: that engine can't be had here, so the records are kept by
 * the default handler, DynamicJIsam.
 */
public class DynamicBtrieve extends DynamicJIsam {
}
