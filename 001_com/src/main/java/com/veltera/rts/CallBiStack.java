/*
 * Keeps two parallel stacks for one thread. One holds call frames, each with the called object,
 * its name, its arguments, per-call local storage and thread-local storage. The other holds
 * callers. Each push adds to both and each pop removes from both, while pushCaller and popCaller
 * touch only the callers stack, so the two counts can differ. Both arrays grow in steps of 32
 * entries and never shrink.
 */
package com.veltera.rts;

public class CallBiStack {
	private static final int INCR_SIZE = 32;

	private static class CallObj {
		Object call;
		String name;
		Object[] argv;
		Object localStorage;
		Object tls;
	}

	private CallObj[] calls = new CallObj[INCR_SIZE];
	private Object[] callers = new Object[INCR_SIZE];
	private int allocated = INCR_SIZE;
	private int size;
	private int allocatedCallers = INCR_SIZE;
	private int callersCount;
	/**
	 * Set to 1 while a main frame is pushed, so that isCalled leaves that frame out.
	 */
	private int main;
	/** The THREAD-LOCAL-STORAGE of the programs called in this thread (the stack is the thread's), by name. */
	private final java.util.HashMap<String, Object> threadLocals = new java.util.HashMap<String, Object>();

	public void pushMain(Object call, Object[] argv, Object tls,String name) {
		main = 1;
		push(call, argv, tls,name);
	}

	public void popMain() {
		main = 0;
		pop();
	}

	public void push(Object call, Object[] argv, Object tls,String name) {
		// When the array is full it grows by INCR_SIZE: the 33rd push copies 32 frames into an
		// array of 64.
		if (size == allocated) {
			int l = calls.length;
			allocated = l + INCR_SIZE;
			CallObj[] n = new CallObj[allocated];
			System.arraycopy(calls, 0, n, 0, l);
			calls = n;
		}
		CallObj c = new CallObj();
		c.call = call;
		c.argv = argv;
		c.tls = tls;
		c.name=name;
		if(call instanceof LocalStorageProvider) {
			c.localStorage=((LocalStorageProvider)call).newLocalStorage();
		}
		// Storage is looked up by threadLocalStorageName and made only once per stack, so every
		// frame whose provider returns the same name shares one object.
		if (tls == null && call instanceof ThreadLocalStorageProvider) {
			// made at the program's first call in this thread, kept for its later ones
			ThreadLocalStorageProvider p = (ThreadLocalStorageProvider) call;
			c.tls = threadLocals.computeIfAbsent(p.threadLocalStorageName(), k -> p.newThreadLocalStorage());
		}
		calls[size++] = c;
		pushCaller(call);
	}

	/**
	 * There is no bounds check, so popping an empty stack throws ArrayIndexOutOfBoundsException.
	 */
	public void pop() {
		calls[--size] = null;
		callers[--callersCount] = null;
	}
	
	public void pushCaller(Object obj) {
		if (callersCount == allocatedCallers) {
			int l = callers.length;
			allocatedCallers = l + INCR_SIZE;
			Object[] n = new Object[allocatedCallers];
			System.arraycopy(callers, 0, n, 0, l);
			callers = n;
		}
		callers[callersCount++] = obj;
	}

	public void popCaller() {
		callers[--callersCount] = null;
	}

	public int size() {
		return size;
	}

	public int callersSize() {
		return callersCount;
	}

	/**
	 * When only a main frame is present, size 1 minus main 1 gives 0, so the result is false.
	 */
	public boolean isCalled() {
		return (size - main) > 0;
	}

	public Object peekCall() {
		return (size > 0)?calls[size - 1].call:null;
	}

	public String peekName() {
		return (size > 0)?(calls[size - 1].name):null;
	}

	public Object[] peekArgv() {
		return (size > 0)?calls[size - 1].argv:null;
	}
	
	public Object callerAt(int i) {
		return callers[i];
	}

	public Object callAt(int i) {
		return calls[i].call;
	}

	public Object[] argvAt(int i) {
		return calls[i].argv;
	}
	
	public Object localStorageAt(int i) {
		return calls[i].localStorage;
	}

	public Object threadLocalStorageAt(int i) {
		return calls[i].tls;
	}

	/**
	 * Matches by identity and returns the lowest index, which is the oldest frame, or -1.
	 */
	public int searchCall(Object call) {
		for (int i = 0; i < size; i++) {
			if (calls[i].call == call) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Matches by equals on each frame's name, so every frame searched must have a non-null name.
	 */
	public int searchCall(String call) {
		for (int i = 0; i < size; i++) {
			if (calls[i].name.equals(call)) {
				return i;
			}
		}
		return -1;
	}
}
