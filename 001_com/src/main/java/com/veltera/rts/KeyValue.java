package com.veltera.rts;

/**
 * The value of a key as a lock manager keeps it; LockManager.NULL_KV stands for no key.
 */
public class KeyValue {
}
