package com.veltera.io;

/**
 * Stand-in for the file handler of the "vision" setting: that engine can't be had here, so the
 * records are kept by the default handler, DynamicJIsam.
 */
public class DynamicVision extends DynamicJIsam {
}
