package com.veltera.gui.client.swing;

import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The Swing date entry: a date chooser (a spinner and a calendar button) in a panel. The date is
 * written and read with the pattern given; a new date is first offered to the date entry
 * listener, which may refuse it (handleSetValue), and the calendar button asks it before the
 * calendar opens.
 */
public class DateEntry extends JPanel {
	private static final long serialVersionUID = 1L;

	protected final int style;
	protected final SimpleDateFormat format;
	private final MyDateEntry dateChooser;
	/** The date the entry held before the change being made. */
	protected Date oldDate;
	protected DateEntryListener deListener;
	protected OutAcceptListener oaListener;
	private final Vector<ActionListener> actionListeners = new Vector<ActionListener>();
	private final Vector<DateEntryChangeListener> changeListeners = new Vector<DateEntryChangeListener>();
	private boolean reverting;

	public DateEntry(int style, String pattern) {
		super(new BorderLayout());
		this.style = style;
		format = new SimpleDateFormat(pattern != null && pattern.length() > 0 ? pattern : "yyyyMMdd");
		format.setLenient(false);
		dateChooser = new MyDateEntry(new JSpinnerDateEditor());
		dateChooser.setDateFormatString(format.toPattern());
		add(dateChooser, BorderLayout.CENTER);
		dateChooser.addPropertyChangeListener("date", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (reverting)
					return;
				Date d = (Date) e.getNewValue();
				if (handleSetValue(d)) {
					reverting = true;
					dateChooser.setDate(oldDate);
					reverting = false;
					return;
				}
				oldDate = d;
				for (DateEntryChangeListener l : new Vector<DateEntryChangeListener>(changeListeners))
					l.stateChanged(new DateEntryEvent(DateEntry.this, d));
			}
		});
		dateChooser.getCalendarButton().addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				handleCalendarButtonMousePressed();
			}

			public void mouseReleased(MouseEvent e) {
				handleCalendarButtonMouseReleased(e);
			}

			public void mouseClicked(MouseEvent e) {
				handleCalendarButtonMouseClicked(e);
			}
		});
	}

	public MyDateEntry getDateChooser() {
		return dateChooser;
	}

	public Date getDate() {
		return dateChooser.getDate();
	}

	public void setDate(Date d) {
		reverting = true;
		dateChooser.setDate(d);
		reverting = false;
		oldDate = d;
	}

	/** The date as the pattern writes it, "" for none; a date typed (not yet committed) counts. */
	public String getText() {
		try {
			((JSpinnerDateEditor) dateChooser.getDateEditor()).commitEdit();
		} catch (ParseException e) {
			// no date typed: the one shown stays
		}
		Date d = getDate();
		return d != null ? format.format(d) : "";
	}

	/**
	 * Sets the date the pattern reads from t; false, the date left as it was, when t is no date
	 * of the pattern.
	 */
	public boolean setText(String t) {
		if (t == null || t.trim().length() == 0 || t.trim().replace("0", "").length() == 0) {
			setDate(null);
			return true;
		}
		try {
			java.text.ParsePosition pp = new java.text.ParsePosition(0);
			Date d = format.parse(t.trim(), pp);
			if (d == null || pp.getIndex() != t.trim().length())
				throw new ParseException(t, pp.getErrorIndex());
			setDate(d);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		dateChooser.setEnabled(b);
	}

	public void addDateEntryListener(DateEntryListener l) {
		deListener = l;
	}

	public void addOutAcceptListener(OutAcceptListener l) {
		oaListener = l;
	}

	public void addActionListener(ActionListener l) {
		actionListeners.add(l);
	}

	public void addDateEntryChangeListener(DateEntryChangeListener l) {
		changeListeners.add(l);
	}

	protected void fireActionPerformedEvent() {
		ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "calendar");
		for (ActionListener l : new Vector<ActionListener>(actionListeners))
			l.actionPerformed(e);
	}

	/** Opens the calendar. */
	public void showPopup() {
		dateChooser.intActionPerformed();
	}

	/** True when the new date is refused. */
	protected boolean handleSetValue(Date newDate) {
		return false;
	}

	protected void handleCalendarButtonMousePressed() {
		if (dateChooser.isEnabled())
			showPopup();
	}

	protected void handleCalendarButtonMouseReleased(MouseEvent e) {
	}

	protected void handleCalendarButtonMouseClicked(MouseEvent e) {
	}
}
