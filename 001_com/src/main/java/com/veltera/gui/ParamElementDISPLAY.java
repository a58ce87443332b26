/*
 * Gathers optional display attributes for a GUI control and serialises only the ones that were
 * set. Each setter stores its value and records in attr that the value is present and, for
 * numbers, which width it needs. Border, visible and enabled have no payload: a true bit and a
 * false bit in attr carry them. writeExternal writes attr first and then each present field in a
 * fixed order, and readExternal reads attr and runs the same tests in the same order, so the two
 * methods must change together. The is...Set and get... methods read presence and boolean states
 * back from attr.
 */
package com.veltera.gui;

import com.veltera.rts.RtsUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementDISPLAY extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 5474678465784L;

	/** bit flags telling which fields are set and how wide each one is written */
    public int attr;
    public long styleset;
    public long styleunset;
    public int parentcontrol;

    /**
     * Sent as a short only when bit 0x200 is set, which setParentControl does when it is given a
     * ParamElementIntInt.
     */
    public short idxpc;


    public int font;


    public int backidx;
    public int foreidx;

    public ParamElementSize size;
    public ParamElementLocation location;
    public String value;

    public boolean border;
    public boolean enabled;
    public boolean visible;

    public boolean add;
    public boolean initialize;


    public ParamElementDISPLAY() {
        super((short) 1061);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reset before reading, so a payload without the 0x200 flag gives -1 rather than a value
        // left from an earlier read.
        idxpc = -1;
        super.readExternal(in);

        // attr must come first because every later read depends on its bits. Each numeric field
        // has a byte, a short and a wide flag, tested narrowest first. A field with none of its
        // flags is skipped and keeps its previous value.
        attr = in.readInt();
           if ((attr & 4) == 4) {
               // readByte sign-extends, so a styleset of -5 written as one byte comes back as -5;
               // readShort does the same for the short width.
               styleset = in.readByte();
           } else if ((attr & 2) == 2) {
               styleset = in.readShort();
           } else if ((attr & 1) == 1) {
               styleset = in.readLong();
           }

           if ((attr & 0x20) == 0x20) {
               styleunset = in.readByte();
           } else if ((attr & 0x10) == 0x10) {
               styleunset = in.readShort();
           } else if ((attr & 8) == 8) {
               styleunset = in.readLong();
           }

           if ((attr & 0x100) == 0x100) {
               parentcontrol = in.readByte();
           } else if ((attr & 0x80) == 0x80) {
               parentcontrol = in.readShort();
           } else if ((attr & 0x40) == 0x40) {
               parentcontrol = in.readInt();
           }

           if ((attr & 0x200) == 0x200) {
               idxpc = in.readShort();
           }

           if ((attr & 0x1000) == 0x1000) {
               font = in.readByte();
           } else if ((attr & 0x800) == 0x800) {
               font = in.readShort();
           } else if ((attr & 0x400) == 0x400) {
               font = in.readInt();
           }

           if ((attr & 0x8000) == 0x8000) {
               backidx = in.readByte();
           } else if ((attr & 0x4000) == 0x4000) {
               backidx = in.readShort();
           } else if ((attr & 0x2000) == 0x2000) {
               backidx = in.readInt();
           }

           if ((attr & 0x40000) == 0x40000) {
               foreidx = in.readByte();
           } else if ((attr & 0x20000) == 0x20000) {
               foreidx = in.readShort();
           } else if ((attr & 0x10000) == 0x10000) {
               foreidx = in.readInt();
           }

           // The string, size and location follow the numeric fields in the same order
           // writeExternal uses.
           if ((attr & 0x8000000) == 0x8000000) {
               value = RtsUtil.readUTF(in);
           }
           if ((attr & 0x800000) == 0x800000) {
               // Size and location are rebuilt with the fixed class types; size reads with
               // setRWType(false) as setSize writes it, location with the mode setLocation chose,
               // which bit 0x40000000 records.
               size = new ParamElementSize((short) 1015);
               size.setRWType(false);
               size.readExternal(in);
           }
           if ((attr & 0x1000000) == 0x1000000) {
               location = new ParamElementLocation((short) 1016);
               location.setRWType((attr & 0x40000000) == 0x40000000);
               location.readExternal(in);
           }



    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // The flag word goes out first so the reader knows which of the following fields exist and
        // at what width.
        out.writeInt(attr);

        if ((attr & 4) == 4) {
            // The cast keeps only the low byte. setStyleSet picks this width only for values in
            // -128..127, so a styleset of 100 goes out whole as a single byte.
            out.writeByte( (byte) styleset);
        } else if ((attr & 2) == 2) {
            out.writeShort( (short) styleset);
        } else if ((attr & 1) == 1) {
            out.writeLong(styleset);
        }


        if ((attr & 0x20) == 0x20) {
            out.writeByte( (byte) styleunset);
        } else if ((attr & 0x10) == 0x10) {
            out.writeShort( (short) styleunset);
        } else if ((attr & 8) == 8) {
            out.writeLong(styleunset);
        }


        if ((attr & 0x100) == 0x100) {
            // writeByte and writeShort take an int and write only its low 8 or 16 bits, so the
            // width flag chosen by the setter decides how many bytes this field takes.
            out.writeByte(parentcontrol);
        } else if ((attr & 0x80) == 0x80) {
            out.writeShort(parentcontrol);
        } else if ((attr & 0x40) == 0x40) {
            out.writeInt(parentcontrol);
        }

        if ((attr & 0x200) == 0x200) {
            out.writeShort(idxpc);
        }


        if ((attr & 0x1000) == 0x1000) {
            out.writeByte(font);
        } else if ((attr & 0x800) == 0x800) {
            out.writeShort(font);
        } else if ((attr & 0x400) == 0x400) {
            out.writeInt(font);
        }



        if ((attr & 0x8000) == 0x8000) {
            out.writeByte(backidx);
        } else if ((attr & 0x4000) == 0x4000) {
            out.writeShort(backidx);
        } else if ((attr & 0x2000) == 0x2000) {
            out.writeInt(backidx);
        }

        if ((attr & 0x40000) == 0x40000) {
            out.writeByte(foreidx);
        } else if ((attr & 0x20000) == 0x20000) {
            out.writeShort(foreidx);
        } else if ((attr & 0x10000) == 0x10000) {
            out.writeInt(foreidx);
        }

        if ((attr & 0x8000000) == 0x8000000) {
            RtsUtil.writeUTF(value, out);
        }
        if ((attr & 0x800000) == 0x800000) {
            // Size and location write themselves in the read/write mode that setSize and
            // setLocation gave them, so each must be non-null whenever its bit is set.
            size.writeExternal(out);
        }
        if ((attr & 0x1000000) == 0x1000000) {
            location.writeExternal(out);
        }


    }

    /**
     * Picks the narrowest width from the value, e.g. 100 sets bit 4 (one byte) and 40000 sets bit
     * 1 (long); negatives take the narrowest width that holds them too.
     */
    public void setStyleSet(ParamVElement paramvalue) {
        // The argument must be a ParamElementLong or the cast throws ClassCastException. Width
        // bits are only ever added here, and when several are present the narrowest one is used by
        // both readExternal and writeExternal.
        styleset = ( (ParamElementLong) paramvalue). getValueLong();
        if (styleset <=127 && styleset >= -128) {
            attr = attr | 4;
        } else if (styleset <=32767 && styleset >= -32768) {
            attr = attr | 2;
        } else {
            attr = attr | 1;
        }
    }

    public void setStyleUnSet(ParamVElement paramvalue) {
        // Same width rule as setStyleSet on bits 0x20, 0x10 and 8. For example, -200 is outside
        // the byte range but fits -32768..32767, so bit 0x10 is set and the value is sent as a
        // short.
        styleunset = ( (ParamElementLong) paramvalue). getValueLong();
        if (styleunset <= 127 && styleunset >= -128) {
            attr = attr | 0x20;
        } else if ( styleunset <= 32767 && styleunset >= -32768) {
            attr = attr | 0x10;
        } else {
            attr = attr | 8;
        }
    }

    public void setParentControl(ParamVElement paramvalue) {
        // When the earlier parent control was positive, its width flag and the 0x200 index flag
        // are cleared first, so only the width chosen below remains. With an earlier value of 0 or
        // less, the old bits stay.
        if (parentcontrol > 0) {
            if ( (attr & 0x100) == 0x100) {
                attr = attr &  ~0x100;
            } else if ( (attr & 0x80) == 0x80) {
                attr = attr &  ~0x80;
            } else if ( (attr & 0x40) == 0x40) {
                attr = attr &  ~0x40;
            }
            //revert flag
            attr = attr & ~0x200;
        }

        // An int argument sets only the control. An int pair also supplies par1 as the short index
        // and marks it with 0x200. Any other argument type leaves parentcontrol unchanged, but a
        // width bit is still set for it below.
        if (paramvalue instanceof ParamElementInt) {
            parentcontrol = ( (ParamElementInt)paramvalue).getValueInt();
        } else    if (paramvalue instanceof ParamElementIntInt) {
            idxpc = (short)((ParamElementIntInt)paramvalue).getValuePar1();
            parentcontrol = ( (ParamElementIntInt)paramvalue).getValueInt();
            attr = attr | 0x200;

        }
        // The width is chosen from the upper bound alone: 50 gives a byte, 200 a short and 40000
        // an int.
        if (parentcontrol  <= 127) {
            attr = attr | 0x100;
        } else if ( parentcontrol <= 32767) {
            attr = attr | 0x80;
        } else {
            attr = attr | 0x40;
        }


    }

      public void setFont(ParamVElement paramvalue) {
        // Same scheme as setParentControl, with upper bounds only: a font of 12 is written as a
        // byte and 1000 as a short.
        font = ( (ParamElementInt) paramvalue).getValueInt();
         if (font <=127) {
           attr |= 0x1000;
         }
         else if (font <=32767)
            attr |= 0x800;
         else
           attr |= 0x400;

    }

    public void setBackIdx(ParamVElement paramvalue) {
        backidx = ( (ParamElementInt) paramvalue).getValueInt();
        // Both bounds are checked here. For example, -1 fits a byte, 300 fits a short and 70000
        // needs the full int.
        if ( (backidx <= Byte.MAX_VALUE) && (backidx >= Byte.MIN_VALUE)) {
            attr = attr | 0x8000;
        } else if ( (backidx < Short.MAX_VALUE) && (backidx >= Short.MIN_VALUE)) {
            attr = attr | 0x4000;
        } else {
            attr = attr | 0x2000;
        }
    }

    public void setForeIdx(ParamVElement paramvalue) {
        foreidx = ( (ParamElementInt) paramvalue).getValueInt();
        // For example, a foreidx of 5 is sent as a byte, 1000 as a short and 70000 as an int.
        if ( (foreidx < Byte.MAX_VALUE) && (foreidx >= Byte.MIN_VALUE)) {
            attr = attr | 0x40000;
        } else if ( (foreidx < Short.MAX_VALUE) && (foreidx >= Short.MIN_VALUE)) {
            attr = attr | 0x20000;
        } else {
            attr = attr | 0x10000;
        }
    }


    public void setSize(ParamVElement paramvalue) {
        // The passed object itself is kept and switched to setRWType(false), the same mode
        // readExternal uses when it rebuilds the size.
        size = ( (ParamElementSize) paramvalue);
        size.setRWType(false);

        attr = attr | 0x800000;
    }

    public void setLocation(ParamVElement paramvalue, boolean withlocationmode) {
        location = ( (ParamElementLocation) paramvalue);
        location.setRWType(withlocationmode);

        // The mode bit 0x40000000 is cleared before it is set again, so a later call with false
        // undoes an earlier true, and readExternal reads with the same mode the location was
        // written with.
        attr = (attr & ~0x40000000) | 0x1000000 | (withlocationmode ? 0x40000000 : 0);
    }


    public void setAdd() {
        // Add and initialize are pure flags with no payload in the stream; they travel only inside
        // attr.
        attr = attr | 0x10000000;
    }
    public void setInitialize() {
        attr = attr | 0x20000000;
    }


    public void setBorder(ParamVElement paramvalue) {
        // Each boolean setter uses two bits, one for true and one for false, so an unset state
        // with neither bit stays distinct from false. Border uses 0x2000000 for true and 0x4000000
        // for false.
        boolean bval = ( (ParamElementBoolean) paramvalue).getValueBoolean();
        if (bval) {
            attr = attr | 0x2000000;
        } else {
            attr = attr | 0x4000000;
        }
    }

    public void setVisible(ParamVElement paramvalue) {
        boolean bval = ( (ParamElementBoolean) paramvalue).getValueBoolean();
        if (bval) {
            attr = attr | 0x80000;
        } else {
            attr = attr | 0x100000;
        }
    }

    public void setEnabled(ParamVElement paramvalue) {
        boolean bval = ( (ParamElementBoolean) paramvalue).getValueBoolean();
        if (bval) {
            attr = attr | 0x200000;
        } else {
            attr = attr | 0x400000;
        }
    }

    public void setValue(ParamVElement paramvalue) {
        value = ( (ParamElementString) paramvalue).getValueString();
        attr = attr | 0x8000000;
    }


    /**
     * Each is...Set test holds when any of that field's width flags is present, whichever width it
     * is.
     */
    public boolean isStyleSet() {
        return (attr & 4) == 4
                || (attr & 2) == 2
                || (attr & 1) == 1;
    }

    public boolean isStyleUnSet() {
        return (attr & 0x20) == 0x20
                || (attr & 0x10) == 0x10
                || (attr & 8) == 8;
    }


    public boolean isParentControlSet() {
        return (attr & 0x100) == 0x100
                || (attr & 0x80) == 0x80
                || (attr & 0x40) == 0x40;
    }


       public boolean isFontSet() {
           return  (attr & 0x1000) == 0x1000
                 || (attr & 0x800) == 0x800
                 || (attr & 0x400) == 0x400;
    }

    public boolean isBackgroundSet() {
        return (attr & 0x8000) == 0x8000
                || (attr & 0x4000) == 0x4000
                || (attr & 0x2000) == 0x2000;

    }

    public boolean isForegroundSet() {
        return (attr & 0x40000) == 0x40000
                || (attr & 0x20000) == 0x20000
                || (attr & 0x10000) == 0x10000;
    }

    public boolean isValueSet() {
        return (attr & 0x8000000) == 0x8000000;
    }

    public boolean isSizeSet() {
        return (attr & 0x800000) == 0x800000;
    }

    public boolean isLocationSet() {
        return (attr & 0x1000000) == 0x1000000;
    }

    public boolean isBorderSet() {
        return (attr & 0x2000000) == 0x2000000
                || (attr & 0x4000000) == 0x4000000;
    }

    public boolean getBorder() {
        // The true bit is tested first, so after both setBorder(true) and setBorder(false) this
        // returns true. With neither bit set it also returns false, so isBorderSet is needed to
        // tell unset apart from false.
        if ( (attr & 0x2000000) == 0x2000000) {
          return true;
        }
        if ( (attr & 0x4000000) == 0x4000000) {
          return false;
        }
        return false;
    }

    public boolean isEnabledSet() {
        return (attr & 0x200000) == 0x200000
                || (attr & 0x400000) == 0x400000;
    }

    public boolean getEnabled() {
        // Same order as getBorder: the true bit 0x200000 wins over the false bit, and unset also
        // reads as false.
        if ( (attr & 0x200000) == 0x200000) {
          return true;
        }
        if ( (attr & 0x400000) == 0x400000) {
          return false;
        }
        return false;
    }

    public boolean isVisibleSet() {
        return (attr & 0x80000) == 0x80000
                || (attr & 0x100000) == 0x100000;
    }

    public boolean getVisible() {
        // Same order as getBorder: the true bit 0x80000 wins over the false bit, and unset also
        // reads as false.
        if ( (attr & 0x80000) == 0x80000) {
          return true;
        }
        if ( (attr & 0x100000) == 0x100000) {
          return false;
        }
        return false;
    }


    public boolean isAddSet() {
        // Nothing in this class clears the add and initialize bits except readExternal, which
        // replaces attr as a whole.
        return (attr & 0x10000000) == 0x10000000;
    }
    public boolean isInitializedSet() {
        return (attr & 0x20000000) == 0x20000000;
    }




}
