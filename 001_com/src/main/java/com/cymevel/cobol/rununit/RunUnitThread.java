package com.cymevel.cobol.rununit;

import com.cymevel.cobol.data.IMemory;

import java.util.ArrayDeque;

/**
 * The thread a run unit runs on and its stack of entered programs.
 */
public class RunUnitThread {

    /**
     * One entered program and the local storage allocated for it.
     */
    public static class Frame {
        private final Class<?> programClass;
        private final ICallable module;
        private IMemory localMemory;

        Frame(Class<?> programClass, ICallable module) {
            this.programClass = programClass;
            this.module = module;
        }

        public IMemory getLocalMemory() {
            return localMemory;
        }

        public void setLocalMemory(IMemory localMemory) {
            this.localMemory = localMemory;
        }
    }

    private final RunUnit runUnit;
    private final Thread thread;
    private final ArrayDeque<Frame> callStack = new ArrayDeque<>();

    public RunUnitThread(RunUnit runUnit, Thread thread) {
        this.runUnit = runUnit;
        this.thread = thread;
    }

    public RunUnit getRunUnit() {
        return runUnit;
    }

    public Thread getThread() {
        return thread;
    }

    public Frame peekCallStack() {
        return callStack.peek();
    }

    public void pushCallStack(Class<?> programClass, ICallable module) {
        callStack.push(new Frame(programClass, module));
    }

    /**
     * Leaves the program on top; true when no program is left on the stack.
     */
    public boolean popCallStack() {
        callStack.pop();
        return callStack.isEmpty();
    }

    public void end() {
        callStack.clear();
    }
}
