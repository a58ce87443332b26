/*
 * Holds an ALL literal as character data whose bytes are repeated or cut to the length of whatever
 * item it meets. Before most moves and numeric or group comparisons, setAll fills pseudoBuffer to
 * the target's length, getMemory serves that buffer in place of the literal's own bytes, the
 * inherited operation runs, and resetAll restores the original length. These calls swap instance
 * state for their whole span, so they are synchronized. Plain character comparisons build no
 * buffer and repeat the literal inside the static compareTo loops.
 */
package com.veltera.types_n;

import com.veltera.rts.IPicAnyLength;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;

import java.io.UnsupportedEncodingException;

public class LiteralAll extends PicX {
	private byte[] bValue;
	private String sValue;
	private Memory pseudoBuffer;
	private int origLen;
	protected int len, end;
	private static final long serialVersionUID = 123L;
	/**
	 * Unsigned value of the only byte when the literal is one byte long, otherwise -1.
	 */
	private int figType = -1;

	public LiteralAll(String s){
		super(s);
		sValue = s;
		len = super.getLen();
		end = super.getEnd();
		origLen = len;
		if (origLen == 1)
			figType = getMemory().get(0) & 0xFF;
	}

	public LiteralAll(byte[] s){
		super(s);
		bValue = s;
		len = s.length;
		end = s.length;
		origLen = len;
		if (origLen == 1)
			figType = s[0] & 0xFF;
	}

	private final static byte[] myGetBytes(String in) {
		try {
			return in.getBytes(encoding);
		} catch(UnsupportedEncodingException e) {
			throw new VelteraRuntimeException(e);
		}
	}

	int getLen(){
		return len;
	}
	int getEnd(){
		return end;
	}

	public static LiteralAll literalAll(String x){
		return new LiteralAll(x);
	}

	@Override
	public Memory getMemory(){
		if(pseudoBuffer != null)
			return pseudoBuffer;
		else
			return super.getMemory();
	}

	/**
	 * For numeric targets the length is the digit count intLen + decLen, not the storage length.
	 */
	private void setAll(NumericVar x){
		len = x.intLen + x.decLen;
		_setAll(x);
	}

	private void setAll(CobolVar x){
		len = x.getLen();
		_setAll(x);
	}

	/**
	 * Fills pseudoBuffer to len by repeating bValue from its start, reusing the buffer when its
	 * length already matches. For example, bValue AB with len 5 gives ABABA, and a 3-byte bValue
	 * with len 2 keeps its first two bytes. A String-built literal gets its bytes here if no
	 * caller set them, in national form when x is a PicN.
	 */
	private void _setAll(CobolVar x){
		end = len;

		// Create buffer
		if(pseudoBuffer == null){
			pseudoBuffer = new MemoryFast(len);
		}
		else if(pseudoBuffer.length != len){
			pseudoBuffer.finalize();
			pseudoBuffer = new MemoryFast(len);
		}

		// Recover value
		if(bValue == null){
			if(x instanceof PicN)
				bValue = PicN.stringToByte(sValue, new byte[sValue.length()*2]);
			else
				bValue = myGetBytes(sValue);
		}

		// Move the value to the desired length
		if(pseudoBuffer.length < bValue.length){
			for(int i=0;i<pseudoBuffer.length;i++) pseudoBuffer.put(i,bValue[i]);
		}else{
			// Repeat the value until the buffer is full
			for(int i=0;i<pseudoBuffer.length;i++) pseudoBuffer.put(i,bValue[i%bValue.length]);
		}

	}

	/**
	 * len and end are restored and pseudoBuffer is dropped, so getMemory returns the literal's own
	 * bytes again.
	 */
	private synchronized void resetAll(){
		len = origLen;
		end = len;
		pseudoBuffer = null;
	}


	@Override
	public synchronized CobolVar moveToDepOnGroupItem(CobolVar x) {
		if(bValue == null)
			bValue = myGetBytes(sValue);
		setAll(x);
		super.moveToDepOnGroupItem(x);
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveTo(PicN x) {
		return moveTo((CobolVar) x);
	}

	public synchronized CobolVar moveTo(PicG x) {
		if(bValue == null){
			bValue = myGetBytes(sValue);
		}
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	/**
	 * The first move of a String-built literal goes through the inherited PicX move; once bValue
	 * is known, the target is set straight from the repeated buffer.
	 */
	@Override
	public synchronized CobolVar moveTo(CobolVar x) {
		// a national item takes the characters, two bytes each, as from an ALL N literal
		if(x instanceof PicN && sValue != null) {
			new LiteralAllN(sValue).moveTo((PicN) x);
			return this;
		}
		/* By copying only the bytes the target needs we handle
		 * literals longer than variables correctly.
		 */
		if(bValue == null){
			bValue = myGetBytes(sValue);
			setAll(x);
			super.moveTo(x);
		} else {
			setAll(x);
			x.set(pseudoBuffer);
		}
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveTo(NumericVar x) {
		if(bValue == null)
			bValue = myGetBytes(sValue);
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	@Override
	public synchronized CobolVar moveTo(PicX x) {
		if(bValue == null)
			bValue = myGetBytes(sValue);
		setAll(x);
		super.moveTo(x);
		resetAll();
		return this;
	}

	public synchronized int compareTo(PicX x) {
		// An empty any-length item always compares lower than the literal.
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		return compareTo(this, x);
	}

	@Override
	public synchronized int compareTo(CobolVar x){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		// A national item compares by characters, so the comparison runs from its side and the
		// sign is flipped.
		if(x instanceof PicN) // by its characters
			return -x.compareTo((CobolVar) this);
		return compareTo(this, x);
	}

	@Override
	public synchronized int compareTo(NumericVar x){
		setAll(x);
		int answer = super.compareTo(x);
		resetAll();
		return answer;
	}

	public synchronized int compareTo(PicG x, int[] c) {
		return compareTo(x);
	}

	public synchronized int compareTo(PicG x){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		setAll(x);
		// The group item compares itself against the repeated buffer; negating gives the result
		// from this literal's side.
		int answer = -x.compareTo((CobolVar)this);
		resetAll();
		return answer;
	}

	public synchronized int compareTo(PicX x, int[] c) {
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		return compareTo(this, x, c);
	}

	@Override
	public synchronized int compareTo(CobolVar x, int[] c){
		if(x instanceof IPicAnyLength && x.getLength() == 0)
			return 1;
		return compareTo(this, x, c);
	}

	@Override
	public synchronized int compareTo(NumericVar x, int[] c){
		setAll(x);
		int answer = super.compareTo(x, c);
		resetAll();
		return answer;
	}

	/**
	 * Walks v2 once and restarts v1 each time it runs out, so v1 is repeated across v2; returns
	 * the difference of the first unequal bytes cast to char, or 0. For example, v1 AB against v2
	 * ABAC matches A, B, A and then returns 'B' - 'C' = -1.
	 */
	final static int compareTo(CobolVar v1, CobolVar v2){
		final int s1 = v1.getOffset();
		final int s2 = v2.getOffset();
		final int e1 = s1 + v1.getLen();
		final int e2 = s2 + v2.getLen();
		final Memory buf1 = v1.getMemory();
		final Memory buf2 = v2.getMemory();

		for(int j=s2;j<e2;){
			for(int k=s1;k<e1 && j<e2;k++,j++)
				if (buf1.get(k)!=buf2.get(j))
					return (char)buf1.get(k)-(char)buf2.get(j);
		}
		return 0;
	}

	/**
	 * Same walk, but bytes are ranked through the collating table c, indexed by unsigned byte
	 * value.
	 */
	final static int compareTo(CobolVar v1, CobolVar v2, int[] c){
		final int s1 = v1.getOffset();
		final int s2 = v2.getOffset();
		final int e1 = s1 + v1.getLen();
		final int e2 = s2 + v2.getLen();
		final Memory buf1 = v1.getMemory();
		final Memory buf2 = v2.getMemory();

		for(int j=s2;j<e2;){
			for(int k=s1;k<e1 && j<e2;k++,j++)
				if (c[buf1.get(k) & 0xFF]!=c[buf2.get(j) & 0xFF])
					return c[buf1.get(k) & 0xFF]-c[buf2.get(j) & 0xFF];
		}
		return 0;
	}

	public boolean isAll()
	{
		return true;
	}

	@Override
	protected int getFigurativeType() {
		return figType;
	}
}
