/*
 * Carries a font in one of two forms chosen by fontpeerid. A positive id sends the font as a
 * serialized RemoteFontComponent object. Zero or less sends the server id, style, size, cell width
 * and height, and printer flag as plain values. The name is written in both forms, and both
 * methods follow the same order, so their branches must change together.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementFont extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 758475485498L;

	int   srvid;
    String name = "";
    int style;
    float size;
    int cellwidth;
    int cellheight;
    boolean printer;
    RemoteFontComponent fontpeer;
    int fontpeerid;

    public ParamElementFont() {
    }


    public ParamElementFont(short classtype,RemoteFontComponent fontpeer, int fontpeerid, String name) {
        super(classtype);

        this.fontpeer = fontpeer;
        this.fontpeerid = fontpeerid;
        // name defaults to an empty string and a null argument keeps that default, because the
        // writeUTF call in writeExternal cannot write null.
        if (name != null) {
          this.name = name;
        }

    }

  public ParamElementFont(short classtype, int srvid,
                          String name, int style, float size, int cellwidth,
                          int cellheight, boolean printer) {
        super(classtype);

        this.srvid = srvid;
        if (name != null) {
          this.name = name;
        }
        this.style = style;
        this.size = size;
        this.cellwidth = cellwidth;
        this.cellheight = cellheight;
        this.printer = printer;
    }

    public void readExternal(ObjectInput in)  throws IOException, ClassNotFoundException {
        super.readExternal(in);

      // fontpeerid is read first because it decides which branch follows: 3 reads a peer object,
      // while 0 or -1 reads the six metric fields.
      fontpeerid = in.readInt();
        name = in.readUTF();
        if (fontpeerid > 0) {
            // In this branch srvid and the metrics are not read and keep their prior values. The
            // cast throws ClassCastException if the stream holds another type.
            fontpeer = (RemoteFontComponent) in.readObject();
        }
        else {

            srvid  = in.readInt();
            style    = in.readInt();
            size    = in.readFloat();
            cellwidth    = in.readInt();
            cellheight    = in.readInt();
            printer    = in.readBoolean();
        }



    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

      out.writeInt(fontpeerid);
        out.writeUTF(name);

        if (fontpeerid > 0) {
            out.writeObject(fontpeer);
        }
        else {

            out.writeInt(srvid);
            out.writeInt(style);
            out.writeFloat(size);
            out.writeInt(cellwidth);
            out.writeInt(cellheight);
            out.writeBoolean(printer);
        }


    }

    public RemoteFontComponent getFontPeer() {
        return fontpeer;
    }
    public String getName() {
        return name;
    }
    public int getStyle() {
        return style;
    }
    public float getSize() {
        return size;
    }
    public int getCellWidth() {
        return cellwidth;
    }
    public int getCellHeight() {
        return cellheight;
    }
    public boolean getPrinter() {
        return printer;
    }
    public int getFontPeerId() {
        return fontpeerid;
    }
 public int getSrvId() {
       return srvid;
 }
   public void setFontPeer(RemoteFontComponent fontpeer) {
       this.fontpeer = fontpeer;
   }
   /**
    * An id above zero switches writeExternal to the object branch, so set the peer as well;
    * otherwise null is written in its place.
    */
   public void setFontPeerId(int fontpeerid) {
       this.fontpeerid = fontpeerid;
   }

}
