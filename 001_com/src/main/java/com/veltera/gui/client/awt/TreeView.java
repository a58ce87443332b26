/*
 * Shows a tree of TreeViewNode objects inside a container that lays out and drives its own
 * vertical and horizontal scrollbars. Mouse clicks, the wheel, arrow keys and the scrollbars
 * change the scroll offsets, the selection or the expansion state, and then call repaint. paint
 * works out the full tree size with the recursive calcSize, shows or hides each scrollbar, scrolls
 * the forceVisible node into view, translates the graphics by the offsets and hands drawing to the
 * root node. Registered TreeViewListeners are asked before each expand, collapse or selection
 * change, and a TreeViewVetoException cancels it. Selection can also be posted as a TreeViewEvent
 * on the system queue and applied later in processEvent.
 */
package com.veltera.gui.client.awt;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

public class TreeView extends Container {
    private TreeViewNode root; // the root node of the tree

    private FontMetrics fm; // font metrics

    // translation vars
    private double vTran;
    /**
     * Horizontal scroll offset in pixels, paired with vTran: both are added to click coordinates,
     * negated to translate the graphics in paint, and reset to 0 when their scrollbar is hidden.
     */
    private double hTran;
    private Scrollbar vScroll;
    private Scrollbar hScroll;
    /**
     * Fills the corner where the two scrollbars meet; paint shows it only when both scrollbars are
     * visible.
     */
    private Label tappo;

    // the selected node
    private TreeViewNode selected;
    // to force visible;
    private TreeViewNode forceVisible;

    // has focus?
    private boolean focus = false;

    // decorations
    private Vector listeners = new Vector(); // vector of TreeViewListeners
    private boolean boxed = true;           // draw a box around the TreeView
    private boolean is3D = false;           // makes the box 3D
    private boolean buttons = true;         // draw buttons for each node
    /**
     * Icon strip returned by getImage; each icon is imgWidth pixels wide and, by getImgHeight,
     * just as tall.
     */
    private Image strip; // the strip image
    private int  imgWidth = 16; // the width of each image
    private boolean lines = true;           // draw lines linking nodes
    private boolean showSelAlways = false;   // show selected node even
                                            // out of focus

    static void drawLine(Graphics2D g2d, int x1, int x2, int y1, int y2) {
        	g2d.drawLine(x1, x2, y1, y2);
    }

    // public interface
    ActionListener actionListener = null;
    /**
     * AWTEventMulticaster chains listeners, so adding to a null chain gives l itself and removing
     * the last one leaves null.
     */
    public synchronized void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }
    public synchronized void removeActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.remove (actionListener, l);
    }

    /**
     * The constructor creates the default root and wires scrollbar, wheel, mouse, focus and key
     * listeners; these only change state and repaint, and paint places the scrollbars.
     */
    public TreeView() {
        // default root; others can be added!
        root = new TreeViewNode(this);

        // set a null Layout for the Scrollbars
        setLayout(null);
        vScroll = new Scrollbar(Scrollbar.VERTICAL);
        add(vScroll);
        vScroll.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                // The scrollbar value is used directly as the pixel offset; requesting focus keeps
                // arrow keys working after the bar is dragged.
                vTran = e.getValue();
                requestFocus();
                repaint();
            }
        });
        hScroll = new Scrollbar(Scrollbar.HORIZONTAL);
        add(hScroll);
        hScroll.addAdjustmentListener(new AdjustmentListener() {
            public void adjustmentValueChanged(AdjustmentEvent e) {
                hTran = e.getValue();
                requestFocus();
                repaint();
            }
        });
        tappo = new Label(" ");
        add(tappo);

        // Each wheel unit scrolls 4 pixels, clamped at 0; the offset then takes the scrollbar's
        // value, which its range keeps from going past the end.
        addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				vTran = vScroll.getValue() +
				e.getUnitsToScroll()*4;
				// Example: value 10 with 3 units down gives 22; 3 units up from value 5 gives -7,
				// which becomes 0.
				if (vTran < 0)
					vTran = 0;
				vScroll.setValue((int)vTran);
				vTran = vScroll.getValue();
				repaint();
			}
		});

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Pressing gives the tree keyboard focus, so the key listener works and the focus
                // flag updates.
                requestFocus();
            }
            public void mouseClicked(MouseEvent e) {
                int y = e.getY();
                int x = e.getX();
                // Only left clicks act; the point is shifted by the scroll offsets into tree
                // coordinates before root.click is asked what was hit.
                if (e.getButton() == MouseEvent.BUTTON1
                        && root != null) {
                    TreeViewEvent tve = root.click((int)(x+hTran),
                            (int)(y+vTran), new int [] {0});
                    // A null result means the click hit nothing that root.click reports.
                    if (tve != null) {
                        // A single click on a row selects it through the listener-checked path; a
                        // double click toggles a node that has children, or reports a leaf to the
                        // doubleClick listeners.
                        if (tve.isSelected()) {
                            if (e.getClickCount() == 1) {
                                setSelected(tve.getNode(), false);
                                repaint();
                            }
                            else {
                                if (tve.getNode().hasChildren()) {
                                    if (tve.getNode().isExpanded())
                                        collapse(tve.getNode());
                                    else
                                        expand(tve.getNode());
                                }
                                else {
                                    doubleClick(tve.getNode());
                                }
                            }
                        }
                        else {
                            // A result that is not a selection is an expand or collapse request:
                            // EXPANDED expands, and any other id collapses.
                            if (tve.isExpanded())
                                expand(tve.getNode());
                            else
                                collapse(tve.getNode());
                        }
                    }
                }
            }
        });

        addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Stored for hasFocus, which overrides Component's; repaint lets focus-dependent
                // drawing update.
                focus = true;
                repaint();
            }
            public void focusLost(FocusEvent e) {
                focus = false;
                repaint();
            }
        });

        addKeyListener(new KeyAdapter() {

            // Arrow keys act on release; with no selection, any arrow key selects
            // root.getNextVisible() as the first node.
            public void keyReleased (KeyEvent e) {
                if (e.getKeyCode () == KeyEvent.VK_DOWN) {
                    if (getSelected() == null)
                        setSelected(root.getNextVisible(), false);
                    else {
                        // if a changeListener refuses to change the
                        // first will be kept
                        TreeViewNode tvn = getSelected().getNextVisible();
                        // At the last visible node there is no next node, so the selection stays.
                        if (tvn != null)
                            setSelected(tvn, false);
                    }
                    repaint();
                }
                else if (e.getKeyCode () == KeyEvent.VK_UP) {
                    if (getSelected() == null)
                        setSelected(root.getNextVisible(), false);
                    else {
                        TreeViewNode tvn = getSelected().getPrevVisible();
                        if (tvn !=null)
                            setSelected(tvn, false);
                    }
                    repaint();
                }
                else if (e.getKeyCode () == KeyEvent.VK_LEFT) {
                    if (getSelected() == null)
                        setSelected(root.getNextVisible(), false);
                    else {
                        // LEFT collapses an expanded node and marks it to be scrolled into view;
                        // otherwise it moves the selection to the parent.
                        if (getSelected().isExpanded())
                            collapse(forceVisible = getSelected());
                        else
                            setSelected(getSelected().getParent(), false);
                    }
                    repaint();
                }
                else if (e.getKeyCode () == KeyEvent.VK_RIGHT) {
                    if (getSelected() == null)
                        setSelected(root.getNextVisible(), false);
                    else {
                        // RIGHT on an expanded node with children selects the next visible node,
                        // its first child; on a collapsed node it expands it and marks it
                        // forceVisible.
                        if (getSelected().isExpanded()) {
                            if (getSelected().hasChildren())
                                setSelected(getSelected().getNextVisible(), false);
                        }
                        else
                            expand(forceVisible = getSelected());
                    }
                    repaint();
                }
            }
        });

    }

    /**
     * Receives the TreeViewEvents posted by setSelected(tvn) and select. A SELECTED id is applied
     * with post false, so listeners can still veto. Every TreeViewEvent returns before
     * super.processEvent, so ordinary AWT listeners never see them.
     */
    protected void processEvent(AWTEvent e)
    {
        if (e instanceof TreeViewEvent) {
            switch (e.getID()) {
                case TreeViewEvent.SELECTED:
                    setSelected(((TreeViewEvent)e).getNode(), false);
                    return;
                default:
                    return;
            }
        }
        super.processEvent(e);
    }

    TreeViewNode getRoot() {
        return root;
    }

    /**
     * Minimum, preferred and maximum size all report the full expanded tree size; paint compares
     * the real size against it to decide which scrollbars to show.
     */
    public Dimension getMinimumSize() {
        return calcSize();
    }
    public Dimension getPreferredSize() {
        return calcSize();
    }
    public Dimension getMaximumSize() {
        return calcSize();
    }

    /**
     * Identity comparison against the current selection.
     */
    boolean isSelected(TreeViewNode tvn) {
        return tvn == selected;
    }

    /**
     * Adds up the node heights and keeps the widest width; the box adds 2 pixels each way. For
     * example, nodes of 30x18 and 50x18 give 52x38.
     */
    private Dimension calcSize() {
        Dimension Return;
        Return = new Dimension();
        if (root != null) {
            calcSize(root, Return);
            if (boxed) {
                Return.width += 2;
                Return.height += 2;
            }
        }
        return Return;
    }
    
    /**
     * Drops the cached metrics so that getFontMetrics recomputes them for the new font.
     */
    public void setFont(Font f) {
        fm = null;
        super.setFont(f);
    }

    /**
     * Computes the metrics of the current font on first use and caches them until setFont clears
     * the cache.
     */
    FontMetrics getFontMetrics() {
        if (fm == null)
            fm = getFontMetrics(getFont());
        return fm;
    }

    /**
     * A collapsed node adds only its own row, so none of its descendants count toward the size.
     */
    private void calcSize(TreeViewNode tvn, Dimension size) {
        Dimension cd = tvn.getPreferredSize();
        size.height += cd.height;
        size.width = Math.max(size.width, cd.width);
        if (tvn.isExpanded()
                && tvn.hasChildren()) {
            Enumeration en = tvn.childrenElements();

            while (en.hasMoreElements()) {
                tvn = (TreeViewNode)en.nextElement();
                calcSize(tvn, size);
            }
        }
    }

    /**
     * Takes no Graphics argument, so it does not override Component.update(Graphics); it only
     * schedules a repaint.
     */
    void update() {
        repaint();
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
    }

    /**
     * Scrollbars are laid out again on every paint, each one shown only when the component is
     * smaller than the preferred size in that direction.
     */
    public void paint(Graphics g) {
        int scrlThcknX = vScroll.getPreferredSize().width;
        int scrlThcknY = hScroll.getPreferredSize().height;
        Dimension d = getSize();

        Dimension ps = getPreferredSize();

        // With nothing selected, paint picks the topmost node directly, without asking listeners.
        if (selected == null)
            selected = root.getTopmost();

        if (!isValid())
            g.setClip(0, 0, d.width, d.height);

        // horizontal and vertical scrollbars
        boolean hasVScroll = d.height < ps.height;
        boolean hasHScroll = d.width < ps.width;

        Graphics2D g2d = (Graphics2D) g;
        
        // The view scrolls only as far as needed: it aligns the node's top when the node is above
        // the view, or its bottom when the node is below the area above the horizontal bar.
        // Example: vTran 0, height 200, bar thickness 16, node at y 300 with height 20: 184 < 320,
        // so vTran becomes 136.
        if (hasVScroll) {
            // scroll so that the node to force visible is shown
            if (forceVisible != null) {
                Rectangle lp = forceVisible.getLastPosition();
                if (vTran > lp.y) {
                    vTran = lp.y;
                    vScroll.setValue((int)vTran);
                }
                else if (vTran+d.height-scrlThcknY < lp.y+lp.height) {
                    vTran = lp.y+lp.height-d.height+scrlThcknY;
                    vScroll.setValue((int)vTran);
                }
                // Cleared after one use, so later scrolling is not pulled back to the node.
                forceVisible = null;
            }
            vScroll.setVisible(true);
            vScroll.setMaximum(ps.height);
            // When both bars show, the visible amount shrinks by the bar thickness; setValues
            // keeps the current value within the new range.
            if (hasHScroll) {
                vScroll.setBounds(d.width-scrlThcknX, 0, scrlThcknX, d.height-scrlThcknX);
                vScroll.setValues(vScroll.getValue(),
                        d.height-scrlThcknY, 0, ps.height-1);
            }
            else {
                vScroll.setBounds(d.width-scrlThcknX, 0, scrlThcknX, d.height);
                vScroll.setValues(vScroll.getValue(),
                        d.height, 0, ps.height-1);
            }
        }
        else {
            vScroll.setVisible(false);
            // Without a vertical bar, the content is drawn from the top.
            vTran = 0;
        }

        if (hasHScroll) {
            hScroll.setVisible(true);
            hScroll.setMaximum(ps.width);
            if (hasVScroll) {
                hScroll.setBounds(0, d.height-scrlThcknY, d.width-scrlThcknY, scrlThcknY);
                hScroll.setValues(hScroll.getValue(),
                        d.width-scrlThcknX, 0, ps.width-1);
            }
            else {
                hScroll.setBounds(0, d.height-scrlThcknY, d.width, scrlThcknY);
                hScroll.setValues(hScroll.getValue(),
                        d.width, 0, ps.width-1);
            }
        }
        else {
            hScroll.setVisible(false);
            hTran = 0;
        }
        if (hasVScroll && hasHScroll) {
            tappo.setVisible(true);
            tappo.setBounds(d.width-scrlThcknX, d.height-scrlThcknY,
                    d.width, d.height);
        }
        else
            tappo.setVisible(false);

        // The 3D rectangle is inset by one pixel, while the flat box uses the full bounds.
        if (boxed) {
            if (is3D)
                g2d.draw3DRect(1, 1, d.width-3, d.height-3, true);
            else
                g2d.drawRect(0, 0, d.width-1, d.height-1);
        }

        // After translating, node positions and visArea are both in tree coordinates, so visArea
        // is the scrolled-to window of the tree.
        g2d.translate(-hTran, -vTran);

        // calculate the visible part of the panel
        Rectangle visArea = new Rectangle((int)hTran, (int)vTran, d.width, d.height);
        if (root != null)
            root.paint(g2d, new int [] {0}, visArea);
    }

    // other methods
    public void addListener(TreeViewListener tvl) {
        // The Vector allows duplicates, so a listener added twice is called twice; removeElement
        // removes one occurrence.
        listeners.addElement(tvl);
    }
    public void removeListener(TreeViewListener tvl) {
        listeners.removeElement(tvl);
    }


    // input/output
    public Image getImage() {
        return strip;
    }
    public boolean hasLines() {
        return lines;
    }

    public boolean hasButtons() {
        return buttons;
    }

    public boolean hasShowSelAlways() {
        return showSelAlways;
    }

    public boolean hasFocus() {
        return focus;
    }

    // instance operations
    // find a node by its id
    public TreeViewNode getById(int n) {
        if (root != null)
            return root.getById(n);
        return null;
    }

    // click actions
    // it calls the expansion listener willExpand
    protected TreeView expand(TreeViewNode tvn) {
        try {
            Enumeration en = listeners.elements();
            while (en.hasMoreElements()) {
                ((TreeViewListener) en.nextElement())
                .willExpand(new TreeViewEvent(this).expanded(tvn));
            }
            tvn.expand();
            repaint();
        } catch (TreeViewVetoException tvve) {
        }
        return this;
    }

    // it calls the expansion listener willCollapse
    protected TreeView collapse(TreeViewNode tvn) {
        try {
            Enumeration en = listeners.elements();
            while (en.hasMoreElements()) {
                ((TreeViewListener) en.nextElement())
                .willCollapse(new TreeViewEvent(this).collapsed(tvn));
            }
            tvn.collapse();
            repaint();
        } catch (TreeViewVetoException tvve) {
        }
        return this;
    }

    /**
     * Listeners cannot veto here; the event carries the SELECTED id and the node.
     */
    public void doubleClick(TreeViewNode tvn) {
        Enumeration en = listeners.elements();
        while (en.hasMoreElements()) {
            ((TreeViewListener) en.nextElement()).doubleClick(new TreeViewEvent(this).selected(tvn));
        }
    }

    // posts a selection event, handled later by processEvent
    void setSelected(TreeViewNode tvn) {
        setSelected(tvn, true);        
    }    
    // with post false it calls the selection listener selChange
    private void setSelected(TreeViewNode tvn, boolean post) {
    	// Posting defers the change until the event comes back through processEvent, which calls
    	// again with post false. The direct path ignores the current node, lets listeners veto,
    	// and on success also marks the node to be scrolled into view. A null node is accepted and
    	// clears the selection.
    	if (post) {
	        TreeViewEvent tve = new TreeViewEvent(this);
	        tve.selected(tvn);
	        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(tve);
    	}
        else if (tvn != selected) {
            if (tvn != null)
                tvn.getId();
            int id = 0;
            try {
                Enumeration en = listeners
                        .elements();
                while (en.hasMoreElements()) {
                    ((TreeViewListener) en.nextElement())
                    .selChange(new TreeViewEvent(this).selected(tvn));
                }
                selected = tvn;
                forceVisible = tvn;
            } catch (TreeViewVetoException tvve) {
            }
        }
    }

    // program select a node
    // it calls the selection listener selChange
    public void select(TreeViewNode tvn) {
        // Always goes through the event queue. select(int) with an unknown id posts a null node,
        // which clears the selection if no listener vetoes.
        if (tvn != selected) {
            TreeViewEvent tve = new TreeViewEvent(this);
            tve.selected(tvn);
            Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(tve);
        }
    }
    public void select(int id) {
        select(getById(id));
    }

    public TreeViewNode getSelected() {
        return selected;
    }

    // TreeView setter functions
    public TreeView setBoxed(boolean b) {
        boxed =  b;
        return this;
    }

    public TreeView set3D(boolean b) {
        is3D =  b;
        return this;
    }

    public TreeView setButtons(boolean b) {
        buttons = b;
        return this;
    }

    public TreeView setLines(boolean b) {
        lines = b;
        return this;
    }

    public TreeView setShowSelAlways(boolean b) {
        showSelAlways = b;
        return this;
    }

    public TreeView setImage(Image i) {
        strip = i;
        repaint();
        return this;
    }

    public TreeView setImgWidth(int w) {
        imgWidth = w;
        return this;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public int getImgHeight() {
        return imgWidth; // the image is square
    }

    // functions able to perform IDed nodes
    public TreeView ensureVisible(int id) {
        // Only marks the node; the scroll happens in the next paint, and only when a vertical
        // scrollbar is needed.
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null) {
            forceVisible = tvn;
            repaint();
        }
        return this;
    }

    public TreeView expand(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null)
            return expand(tvn);
        return this;
    }

    public TreeView collapse(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null)
            return collapse(tvn);
        return this;
    }

    /**
     * Repaints only when the node's delete reports success.
     */
    public TreeView delete(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null)
            if (tvn.delete())
                repaint();
        return this;
    }

    /**
     * Repaints only when the node is expanded, since the children of a collapsed node are not
     * drawn.
     */
    public TreeView empty(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null) {
            tvn.empty();
            if (tvn.isExpanded())
                repaint();
        }
        return this;
    }

    /**
     * Sets the node's hasChildren flag to true and returns this for chaining, not a boolean; it
     * does not repaint.
     */
    public TreeView hasChildren(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null) {
            tvn.setHasChildren(true);
        }
        return this;
    }

    /**
     * sort and reverse change the node without calling repaint.
     */
    public TreeView sort(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null) {
            tvn.sort();
        }
        return this;
    }

    public TreeView reverse(int id) {
        TreeViewNode tvn;
        if ((tvn = getById(id)) != null) {
            tvn.reverse();
        }
        return this;
    }

    /**
     * Demo that attaches two nested trees to the view, loads the icon strip from tv.gif, and
     * prints the siblings after the selected node when the button is pressed; closing the window
     * notifies any thread waiting on the frame.
     */
    public static void  main(String [] argv) {
        final Frame f = new Frame("TreeView Test");
        final TreeView tv = new TreeView();

        TreeViewNode tvn0, tvn2, tvn4, tvn10, tvn12, tvn14;
        tvn0 = new TreeViewNode(tv, 0, "Nodo radice");
        new TreeViewNode(tvn0, 1, "Prima foglia lunga");
        tvn2 = new TreeViewNode(tvn0, 2, "Seconda foglia lunga").setImgNumber(1);
        new TreeViewNode(tvn2, 3, "Terza foglia lunga").setImgNumber(2);
        tvn4 = new TreeViewNode(tvn2, 4, "Quarta foglia lunga");
        new TreeViewNode(tvn4, 5, "Quinta foglia lunga");
        new TreeViewNode(tvn0, 6, "Sesta foglia lunga");

        tvn10 = new TreeViewNode(tv, 10, "Altro Nodo radice");
        new TreeViewNode(tvn10, 11, "Prima foglia lunga");
        tvn12 = new TreeViewNode(tvn10, 12, "Seconda foglia lunga").setImgNumber(1);
        new TreeViewNode(tvn12, 13, "Terza foglia lunga").setImgNumber(2);
        tvn14 = new TreeViewNode(tvn12, 14, "Quarta foglia lunga");
        new TreeViewNode(tvn14, 15, "Quinta foglia lunga");
        new TreeViewNode(tvn10, 16, "Sesta foglia lunga");


        tv.setImage(tv.getToolkit().getImage("tv.gif"));

        f.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                synchronized (f) {
                    f.notify();
                }
            }
            public void windowClosing(WindowEvent evt) {
                f.dispose();
            }
        });

        f.add(tv);

        Button pippo = new Button("PIPPO");
        pippo.setBackground(Color.red);
        pippo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TreeViewNode tvn = null;
                tvn = tv.getSelected();
                while ((tvn = tvn.getNextSibling()) != null)
                {
                    System.out.println("-->"+tvn);
                }
            }

        });
        f.add(pippo, BorderLayout.SOUTH);

        f.pack();
        f.setVisible(true);
    }
}
