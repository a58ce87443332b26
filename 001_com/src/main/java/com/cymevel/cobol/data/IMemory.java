package com.cymevel.cobol.data;

/**
 * Storage of a program's data items. An implementation has a public constructor taking the size in
 * bytes, by which the run unit allocates local storage.
 */
public interface IMemory {
}
