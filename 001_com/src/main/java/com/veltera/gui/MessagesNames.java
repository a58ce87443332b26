package com.veltera.gui;

/**
 * What a client's message table is: the captions of the standard buttons by short name
 * (yes, no, ok, cancel), each client keeping its own.
 */
public interface MessagesNames {
}
