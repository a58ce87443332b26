/*
 * Marker type: adds nothing to Externalizable, so implementers still supply both of its methods.
 */
package com.veltera.rmi;

import java.io.Externalizable;

public interface IsExternalizable extends Externalizable {
}
