package com.veltera.gui.client.zk;

/**
 * Constants of the ZK client's components.
 */
public interface ZKConstants {
}
