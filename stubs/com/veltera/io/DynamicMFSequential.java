package com.veltera.io;

/**
 * Stand-in for the Micro Focus format sequential file handler: that engine can't be had here, so the records are kept by
 * the default handler, DynamicVarSeq.
 */
public class DynamicMFSequential extends DynamicVarSeq {
}
