package com.veltera.io;

/**
 * Stand-in for the sequential file handler of the "mfsequential" setting: its format can't be had
 * here, so the records are kept by DynamicVarSeq.
 */
public class DynamicMFSequential extends DynamicVarSeq {
}
