package com.veltera.rts;

/**
 * VelteraClass with default version info: highest version, no requirement.
 */
public interface VelteraClassJJMS extends VelteraClass {
    
    public default int velteraVersion() {
        // The highest int value and a requirement of 0 mean no version check ever fails.
        return Integer.MAX_VALUE;
    }
    
    public default int velteraRequired() {
        return 0;
    }
}
