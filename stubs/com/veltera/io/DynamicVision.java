package com.veltera.io;

/**
 * Stand-in for the Vision file handler: that engine can't be had here, so the records are kept by
 * the default handler, DynamicJIsam.
 */
public class DynamicVision extends DynamicJIsam {
}
