/*
 * Holds an ALL national literal whose two-byte characters are repeated or cut to the character
 * length of the item it meets. Every move and every comparison that reaches an item builds a fresh
 * pseudoBuffer of that length with setAll, lets the inherited PicN operation read it through
 * getMemory, then drops it with resetAll, which restores the original len and end. The methods are
 * synchronized because this temporary state sits on the instance for the whole call.
 */
package com.veltera.types_n;

import com.veltera.rts.IPicAnyLength;
import com.veltera.rts.Memory;

public class LiteralAllN extends PicN {
	/**
	 * The literal's own encoded bytes, kept so setAll can repeat them while getMemory serves
	 * pseudoBuffer.
	 */
	private Memory value;
	private Memory pseudoBuffer;
	private int origLen;
	protected int len, end;
	private static final long serialVersionUID = 123L;

	public LiteralAllN(String s){
		super(s);
		value = super.getMemory();
		len = super.getLen();
		end = super.getEnd();
		origLen = len;
	}

	public LiteralAllN(byte[] b){
		super(b);
		value = super.getMemory();
		len = super.getLen();
		end = super.getEnd();
		origLen = len;
	}

	int getLen(){
		return len;
	}
	int getEnd(){
		return end;
	}

	public static LiteralAllN literalAllN(String x){
		return new LiteralAllN(x);
	}
	public static LiteralAllN literalAllN(byte[] x){
		return new LiteralAllN(x);
	}

	@Override
	public Memory getMemory(){
		if(pseudoBuffer != null)
			return pseudoBuffer;
		else
			return super.getMemory();
	}

	/**
	 * Length is the target's getLength() times two, one two-byte unit per character; a 4-byte
	 * value against a 3-character target yields 6 bytes: value bytes 0 to 3, then 0 and 1.
	 */
	private void setAll(CobolVar x){
		len = x.getLength()*2;
		end = len;
		this.pseudoBuffer = new MemoryFast(len);

		if(pseudoBuffer.length < value.length){
			for(int i=0;i<pseudoBuffer.length;i++) pseudoBuffer.put(i, value.get(i));
		}else{
			for(int i=0;i<pseudoBuffer.length;i++) pseudoBuffer.put(i, value.get(i%value.length));
		}
	}

	/**
	 * Finalizes the buffer only if one was built; len and end return to their constructor values
	 * either way.
	 */
	private synchronized void resetAll(){
		if(pseudoBuffer != null){
			pseudoBuffer.finalize();
			pseudoBuffer = null;
		}
		len = origLen;
		end = len;
	}

	@Override
	public synchronized CobolVar moveTo(CobolVar x) {
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveToDepOnGroupItem(CobolVar x) {
		setAll(x);
		super.moveToDepOnGroupItem(x);
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveTo(NumericVar x) {
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveTo(PicX x) {
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveTo(PicN x) {
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	public synchronized int compareTo(PicX x) {
		// An empty any-length item compares lower than the literal, and no buffer is built.
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		else {
			setAll(x);
			int ret = super.compareTo(x);
			resetAll();
			return ret;
		}
	}

	@Override public synchronized int compareTo(CobolVar x){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		else {
			setAll(x);
			int ret = super.compareTo(x);
			resetAll();
			return ret;
		}
	}

	@Override public synchronized int compareTo(NumericVar x) {
		setAll(x);
		int ret = super.compareTo(x);
		resetAll();
		return ret;
	}

	@Override public synchronized int compareTo(PicN x){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		else {
			setAll(x);
			int ret = super.compareTo(x);
			resetAll();
			return ret;
		}
	}

	public synchronized int compareTo(PicX x, int[] c) {
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		else {
			setAll(x);
			int ret = super.compareTo(x, c);
			resetAll();
			return ret;
		}
	}

	@Override public synchronized int compareTo(CobolVar x, int[] c){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		else {
			setAll(x);
			int ret = super.compareTo(x, c);
			resetAll();
			return ret;
		}
	}

	@Override public synchronized int compareTo(NumericVar x, int[] c) {
		setAll(x);
		int ret = super.compareTo(x, c);
		resetAll();
		return ret;
	}

	@Override public synchronized int compareTo(PicN x, int[] c){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		else {
			setAll(x);
			int ret = super.compareTo(x, c);
			resetAll();
			return ret;
		}
	}

	public boolean isAll()
	{
		return true;
	}
}
