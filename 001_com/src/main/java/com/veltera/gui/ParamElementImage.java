/*
 * Carries an image id and a strip value as two ints, written after the superclass fields and read
 * back in the same order.
 */
package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ParamElementImage extends ParamVElement implements Externalizable {
    private static final long serialVersionUID = 787857865785758L;

    public int imageId;
    public int strip;

    /**
     * Externalizable needs this public no-argument constructor; readExternal then fills both
     * fields.
     */
    public ParamElementImage() {
    }

    public ParamElementImage(short classtype , int imageId , int strip){
        super(classtype);
        this.imageId = imageId;
        this.strip = strip;
    }

    public void readExternal(ObjectInput in)
                    throws IOException, ClassNotFoundException{
        super.readExternal(in);
        imageId = in.readInt();
        strip = in.readInt();
    }
    
    public void writeExternal(ObjectOutput o) throws IOException{
        super.writeExternal(o);
        o.writeInt(imageId);
        o.writeInt(strip);
    }
    
}
