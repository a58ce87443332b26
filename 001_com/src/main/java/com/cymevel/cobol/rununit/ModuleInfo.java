package com.cymevel.cobol.rununit;

/**
 * A program loaded in a run unit: its instance and its entry point.
 */
public class ModuleInfo {
    private final ICallable instance;
    private final EntryPoint entryPoint;

    public ModuleInfo(ICallable instance, EntryPoint entryPoint) {
        this.instance = instance;
        this.entryPoint = entryPoint;
    }

    public ICallable getInstance() {
        return instance;
    }

    public EntryPoint getEntryPoint() {
        return entryPoint;
    }
}
