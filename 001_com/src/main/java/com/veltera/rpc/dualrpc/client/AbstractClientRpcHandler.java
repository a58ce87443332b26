package com.veltera.rpc.dualrpc.client;

/**
 * Base of the client side handlers: an instance registered with
 * DualRpcClient.registerClientSideHandler can be called by the server under its class name.
 */
public abstract class AbstractClientRpcHandler {
}
