/*
 * Represents a thread for the debugger with a name, an optional description, a numeric id and the
 * thread's paragraph stack. Ids come from two static counters, one for Veltera threads starting at
 * 1 and one for Java threads starting at 100001, and equality and ordering use the id alone. The
 * name, description, id and stack are sent through writeExternal and rebuilt by readExternal,
 * while the live Thread stays local.
 */
package com.veltera.debugger;

import com.veltera.interfaces.debugger.IThreadObject;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ThreadObject implements DataExternalizable, IThreadObject {
	
	private static final long serialVersionUID = 1000007L;
	private static int threadProg = 1;
	private static int javaThreadProg = 100001;
	private String name, description;
	private int id;
	private ParagraphObject[] parStack;
	private transient Thread thread;
	
	public ThreadObject() { }

	/**
	 * A null thread takes the current thread's name but leaves thread null, which makes isAlive
	 * report true.
	 */
	private ThreadObject(Thread thread, int prog) {
		this.thread = thread;
		this.name = thread != null ? thread.getName() : Thread.currentThread().getName();
		id = prog;
	}
	
	public String toString() {
		return name + (description != null ? ": " + description : "");
	}
	
	public boolean equals(Object obj) {
		if(!(obj instanceof ThreadObject)) return false;
		return ((ThreadObject)obj).id == id;
	}
	
	public int compareTo(Object obj) {
		if(!(obj instanceof ThreadObject)) throw new ClassCastException();
		ThreadObject to = (ThreadObject)obj;
		return id - to.id;
	}
	
	public static ThreadObject getJavaThreadObject(Thread thread) { 
		return new ThreadObject(thread, javaThreadProg++); 
	}
	
	public static ThreadObject getVelteraThreadObject(Thread thread) {
		return new ThreadObject(thread, threadProg++);
	}

	public String getName() {
		return name;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setThread() {
		thread = Thread.currentThread();
		name = thread.getName();
	}

	/**
	 * True when no thread is attached, which includes every copy rebuilt by readExternal.
	 */
	public boolean isAlive() {
		return thread == null || thread.isAlive();
	}
	
	public void setParStack(ParagraphObject[] parStack) {
		this.parStack = parStack;
	}
	
	public ParagraphObject[] getParStack() {
		return parStack;
	}
	
	public int getId() {
		return id;
	}
	
	public Thread getThread() {
		return thread;
	}
	
	/**
	 * A null stack is written as length 0, so the reader gets an empty array rather than null.
	 */
	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(name, out);
		RtsUtil.writeUTFOptmz(description, out);
		out.writeInt(id);
		if (parStack != null) {
			out.writeInt(parStack.length);
			for (ParagraphObject pgr:parStack) {
				pgr.writeExternal(out);
			}
		} else {
			out.writeInt(0);
		}
	}
	
	public void readExternal(DataInput in) throws IOException {
		name = RtsUtil.readUTFOptmz(in);
		description = RtsUtil.readUTFOptmz(in);
		id = in.readInt();
		// The count read here sizes the array, and each entry is rebuilt with
		// ParagraphObject.readExternal in the order it was written.
		parStack = new ParagraphObject[in.readInt()];
		for (int i=0; i<parStack.length; i++) {
			parStack[i] = new ParagraphObject();
			parStack[i].readExternal(in);
		}
	}
	
}
