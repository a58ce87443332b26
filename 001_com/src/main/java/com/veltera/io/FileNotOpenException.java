/*
 * Checked IOException type with no fields or constructors of its own.
 */
package com.veltera.io;

import java.io.IOException;

public class FileNotOpenException extends IOException {
}
