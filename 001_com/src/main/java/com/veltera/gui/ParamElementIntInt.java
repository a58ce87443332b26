/*
 * Carries two ints, par1 then value, after the base type field, each at its own width of 1, 2 or 4
 * bytes. The constructor encodes both widths into one classtype from 10 to 18: par1's width picks
 * the row of three and value's width the position within it, and read and write decode it with two
 * switches. The classtype is not written, so the reader must construct the object with the
 * writer's classtype.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementIntInt extends ParamVElement implements Externalizable{
	private static final long serialVersionUID = 758465485495L;
	int value;
	int par1;

	/**
	 * Reading-side constructor; a classtype outside 10 to 18 matches no case, so only the base
	 * type field moves and par1 and value stay 0.
	 */
	public ParamElementIntInt(byte classtype){
		this.classtype=classtype;
	}
	public ParamElementIntInt(short size,int par1,int value){
		super(size);
		//par1
		if(par1>(int)Byte.MAX_VALUE || par1<(int)Byte.MIN_VALUE){
			if(par1 >(int)Short.MAX_VALUE || par1<(int)Short.MIN_VALUE){
				//par1: it is int
				//value
				if(value>(int)Byte.MAX_VALUE || value<(int)Byte.MIN_VALUE){
					if(value >(int)Short.MAX_VALUE || value<(int)Short.MIN_VALUE){
						this.classtype=(byte)18;
					}else{
						this.classtype=(byte)17;
					}
				}else{
					this.classtype=(byte)16;
				}
			}else{
				//par1: it is short
				//value
				if(value>(int)Byte.MAX_VALUE || value<(int)Byte.MIN_VALUE){
					if(value >(int)Short.MAX_VALUE || value<(int)Short.MIN_VALUE){
						this.classtype=(byte)15;
					}else{
						this.classtype=(byte)14;
					}
				}else{
					this.classtype=(byte)13;
				}
			}
		}else{
			//par1: it is a byte
			//value
			if(value>(int)Byte.MAX_VALUE || value<(int)Byte.MIN_VALUE){
				if(value >(int)Short.MAX_VALUE || value<(int)Short.MIN_VALUE){
					this.classtype=(byte)12;
				}else{
					this.classtype=(byte)11;
				}
			}else{
				this.classtype=(byte)10;
			}
		}
		//classtype is set, now store par1 and value
		this.par1=par1;
		this.value=value;
	}

	public int getValueInt() {
    	return value;
    }

	/**
	 * Neither setter recomputes classtype, so a new value must fit the width chosen at
	 * construction.
	 */
	public void setValueInt(int value) {
    	this.value=value;
    }
	public int getValuePar1() {
    	return par1;
    }

	public void setValuePar1(int par1) {
    	this.par1=par1;
    }

	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException {
		super.readExternal(in);
		//par1
		switch (classtype) {
			case (byte)10:
			case (byte)11:
			case (byte)12:
				par1 = in.readByte();
				break;
			case (byte)13:
			case (byte)14:
			case (byte)15:
				par1 = (int)in.readShort();
				break;
			case (byte)16:
			case (byte)17:
			case (byte)18:
				par1 = in.readInt();
				break;
		}
		//value
		switch (classtype) {
			case (byte)10:
			case (byte)13:
			case (byte)16:
				// readByte and readShort sign-extend, so a value such as -5 written as one byte
				// comes back as -5.
				value = in.readByte();
				break;
			case (byte)11:
			case (byte)14:
			case (byte)17:
				value = in.readShort();
				break;
			case (byte)12:
			case (byte)15:
			case (byte)18:
				value = in.readInt();
				break;
		}
	}

	public void writeExternal(ObjectOutput out)
				throws IOException {
		super.writeExternal(out);
		//par1
		switch (classtype) {
			case (byte)10:
			case (byte)11:
			case (byte)12:
				out.writeByte((byte)par1);
				break;
			case (byte)13:
			case (byte)14:
			case (byte)15:
				out.writeShort((short)par1);
				break;
			case (byte)16:
			case (byte)17:
			case (byte)18:
				out.writeInt(par1);
				break;
		}
		//value
		switch (classtype) {
			case (byte)10:
			case (byte)13:
			case (byte)16:
				out.writeByte((byte)value);
				break;
			case (byte)11:
			case (byte)14:
			case (byte)17:
				out.writeShort((short)value);
				break;
			case (byte)12:
			case (byte)15:
			case (byte)18:
				out.writeInt(value);
				break;
		}
	}
}
