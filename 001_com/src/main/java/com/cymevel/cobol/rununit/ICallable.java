package com.cymevel.cobol.rununit;

/**
 * A compiled program the run unit can load, enter and call.
 */
public interface ICallable {
}
