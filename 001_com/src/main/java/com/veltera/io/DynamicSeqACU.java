/*
 * Sequential file handling inherited unchanged from DynamicSequential.
 */
package com.veltera.io;

public class DynamicSeqACU extends DynamicSequential {
}
