/*
 * A Label that draws an Image instead of text, sized to the recorded image size, which it also
 * reports as its preferred size. setImage records the image and sizes the label. imageUpdate fills
 * in the real size once an image that is still loading reports it. setBounds asks ScreenUtility
 * for a copy of the original image at the new width and height.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ScreenUtility;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;

public class BmpLabel extends Label {
    
    Image image;
    int originalImageWidth;
    int originalImageHeight;
    int scaleX;
    int scaleY;
    Dimension size = null;
    private Image imageorig;
    private int bitmapNumber;
    
    public BmpLabel() {
        super();
        size = new Dimension();
    }

    public boolean imageUpdate(Image image,
            int infoFlags,
            int x, int y,
            int width, int height) {
        // Prints to standard output on every image notification.
        System.out.println("imageUpdate");
        // When frame, width or height information has arrived, records the real image size and
        // asks the parent, if there is one yet, to lay out again.
        if ((image != null) && (infoFlags & (FRAMEBITS | HEIGHT | WIDTH)) != 0) {
            originalImageWidth = width;
            originalImageHeight = height;
            size.setSize(width, height);
            this.setSize(width, height);
            java.awt.Container parent = this.getParent();
            if (parent != null) {
                parent.validate();
            }
        }
        return super.imageUpdate(image, infoFlags, x, y, width, height);
    }
    /**
     * Returns the live Dimension that intsetImage and imageUpdate overwrite, not a copy.
     */
    public Dimension getPreferredSize() {
        return size;
    }
    
    private void intsetImage(Image img, Image imageorig, int bitmapNumber) {
        this.image = img;
        this.imageorig=imageorig;
        this.bitmapNumber=bitmapNumber;
        // getWidth and getHeight return -1 while the image is still loading; imageUpdate replaces
        // these values when the real ones arrive.
        originalImageWidth=img.getWidth(this);
        originalImageHeight=img.getHeight(this);
        size.setSize(originalImageWidth, originalImageHeight);
    }
    public void setImage(Image img, Image imageorig, int bitmapNumber) {
        intsetImage(img,imageorig,bitmapNumber);
        setSize(originalImageWidth, originalImageHeight);
        repaint();
    }
    
    public void setVisible(boolean t) {
        super.setVisible(t);
        repaint();
    }
    public void paint(Graphics g) {
        mypaint(g);
    }
    /**
     * Overriding update skips Component's default clearing of the background before paint.
     */
    public void update(Graphics g) {
        mypaint(g);
    }
    public void mypaint(Graphics g) {
        if(image != null) {
        	g.drawImage(image, 0, 0, originalImageWidth, originalImageHeight, this);
        }
        this.getSize();
    }
    
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        if (imageorig != null) {
            Image currImage = ScreenUtility.getImage(w, h, imageorig, bitmapNumber);
            if(currImage != null) {
                // Uses intsetImage rather than setImage, because setImage calls setSize, which
                // goes back through setBounds.
                intsetImage(currImage, imageorig, bitmapNumber);
                repaint();
            }
        }
    }
    
    
}
