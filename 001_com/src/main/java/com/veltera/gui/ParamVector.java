package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

/**
 * The parameters of one batch of commands sent to a client window, in the order they apply.
 * To a thin client each element travels as its class, its classtype (which fixes the width of
 * its fields) and its own external form.
 */
public class ParamVector extends Vector<ParamVElement> implements Externalizable {
	private static final long serialVersionUID = 3254376457632L;

	/**
	 * True when the batch travels to a thin client rather than staying in this JVM.
	 */
	private boolean remote;

	public ParamVector() {
	}

	public ParamVector(boolean remote) {
		this.remote = remote;
	}

	public void addFirst(ParamVElement pe) {
		insertElementAt(pe, 0);
	}

	public ParamVElement[] toArray() {
		return toArray(new ParamVElement[size()]);
	}

	public synchronized void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(remote);
		out.writeInt(size());
		for (int i = 0; i < size(); i++) {
			ParamVElement pe = get(i);
			out.writeUTF(pe.getClass().getName());
			out.writeByte(pe.classtype);
			out.writeBoolean(pe.readwritetype);
			pe.writeExternal(out);
		}
	}

	public synchronized void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		remote = in.readBoolean();
		for (int n = in.readInt(); n > 0; n--) {
			Class c = Class.forName(in.readUTF(), false, ParamVector.class.getClassLoader());
			if (!ParamVElement.class.isAssignableFrom(c))
				throw new IOException("not a parameter element: " + c.getName());
			byte classtype = in.readByte();
			ParamVElement pe;
			try {
				try {
					// an element whose classtype fixes its fields is made for reading by it
					pe = (ParamVElement) c.getConstructor(new Class[] { byte.class })
							.newInstance(new Object[] { Byte.valueOf(classtype) });
				} catch (NoSuchMethodException e) {
					pe = (ParamVElement) c.getConstructor(new Class[0]).newInstance(new Object[0]);
				}
			} catch (ReflectiveOperationException e) {
				throw new IOException("cannot read " + c.getName() + ": " + e, e);
			}
			pe.classtype = classtype;
			pe.readwritetype = in.readBoolean();
			pe.readExternal(in);
			add(pe);
		}
	}
}
