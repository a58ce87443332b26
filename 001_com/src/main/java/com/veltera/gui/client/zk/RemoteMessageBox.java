/*
 * Builds a message box in a ZK web client, shows it, and reports the user's choice back through
 * the Events object as a RemoteRecordAccept. The constructor finds the desktop and its first page
 * through initWDSK and localizes the four button labels. It also folds the palette colours and the
 * font into one inline CSS string, then hands off to rmbBody for a ZK Window or to rmbBodyMobile,
 * which asks the browser through JavaScript. Every answer path ends in actionPerformed. That
 * method maps a button label to command id 1, 2 or 3, fires the event and restores the parent's
 * focus; on the window path it also wakes the thread waiting in rmbBody. Most of the remaining
 * methods are empty or return null, -1, 0 or false, so they don't change the box once it is built.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.Constants;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Borderlayout;
import org.zkoss.zul.Box;
import org.zkoss.zul.Button;
import org.zkoss.zul.Center;
import org.zkoss.zul.East;
import org.zkoss.zul.Hbox;
import org.zkoss.zul.Html;
import org.zkoss.zul.Image;
import org.zkoss.zul.Label;
import org.zkoss.zul.North;
import org.zkoss.zul.South;
import org.zkoss.zul.Textbox;
import org.zkoss.zul.West;
import org.zkoss.zul.Window;

/**
 * Retrieves the necessary information and then builds a MessageBox component which
 * it will place in the display window
 **/
public class RemoteMessageBox extends RemoteBaseGUIWindow implements Constants,ZKConstants, BaseRemoteObject {
	public final String rcsid = "$Id: RemoteMessageBox.java 21416 2016-02-24 15:23:35Z dev_user $";

	int CENTER = 1;
	
	LocalFontCmp font;
	Window msgbox = null;
	Hbox buttonPanel;
	Borderlayout mainPanel;
	int Return = 0;
	Image imageCanvas = null;
	Html htmlIcon=null; 
	/**
	 * Label whose command is sent when the box is closed without pressing a button; it starts as
	 * OK and rmbBody replaces it according to the box type.
	 */
	String closeWindow = "ok";
	
	RemoteDisplayWindow parentWindow;
	private Button cancelButton;

	/**
	 * Localized button labels after the same ScreenUtility.getMnemonicChar pass that addButton
	 * applies, so a clicked button's label can be compared directly against these in
	 * actionPerformed.
	 */
	String compOK = "";
	String compYES = "";
	String compNO = "";
	String compCANCEL = "";
	
    /**
     * Used only when no ZK desktop could be found; page then holds the manager's first page and is
     * one of the fallbacks for attaching components.
     */
    private ZKEnvManager zkenvmng;
	private Page page; 
	
  /**
   * Resolves dsk: with no parent window it takes the current execution's desktop, and only if dsk
   * is still unset, disabling it right away; with a parent it uses the parent's desktop. It then
   * records the desktop's first page, or falls back to a ZKEnvManager when there is no desktop.
   */
  private void initWDSK() {
    if (parentWindow==null) {
      if (dsk == null) {
        if (Executions.getCurrent()!=null) {
          dsk=Executions.getCurrent().getDesktop();
          disableDesktop();
        }
      }
    } else {
      dsk=parentWindow.getDesktop();
    }
    if (dsk != null) {
      Collection c=dsk.getPages();
      // Reset first, so a page from an earlier call is not kept when the current desktop has no
      // pages.
      firstdskpg=null;
      if (c != null) {
        Iterator ctlLI = c.iterator();
        while (ctlLI.hasNext()) {
          Page ctl = (Page)ctlLI.next();
          // Only the first page returned is kept; the loop still walks the rest without using
          // them.
          if (firstdskpg == null) {
            firstdskpg = ctl;
          }
        }
      }
    }


    // With no desktop, borrows gf's manager or creates one with null, and takes its first page
    // only when enableDesktop reports true.
    if (dsk==null) {
      zkenvmng=gf.zkenvmng;
      if (zkenvmng ==null) zkenvmng = new ZKEnvManager(null);
      if (zkenvmng.enableDesktop()) page= zkenvmng.getFirstPage();        
    } else {
      // Re-enables the desktop; when it was just taken from the current execution this balances
      // the disableDesktop call above.
      enableDesktop();
    }
    // Any exception from clearBusy is ignored so construction continues outside a usable
    // execution.
    try { Clients.clearBusy(); }catch(Exception ee){}
  }
	
  /**
   * Inline CSS built up in the constructor as background, then colour, then font, and applied to
   * the window, buttons, label and layout regions. rmbBody replaces it with a grey background when
   * it is still empty.
   */
  private String strBackFore="";
  
	/**
	 * Builds the message box depending on its type
	 *
	 * @param gf The GuiFactoryImpl within which the MessageBox is building
	 * @param evt an Events object created by the Client directly above this level  
	 * @param wId id of the parent display window
	 * @param text String containing the message text  
	 * @param title String containing the message title
	 * @param type int message type
	 * @param icon  int icon
	 * @param btnDefault  int default button
	 **/
	public RemoteMessageBox(
		GuiFactoryImpl gf,
		Events evt,
		int wId,
		int fontId,
		String text,
		String title,
		int type,
		int icon,
		int btnDefault,
		int backidx,
		int foreidx)
	{
		super(gf);
		htmlIcon=new Html();
		events = evt;
		// The looked-up id must be a RemoteDisplayWindow or unknown (null), or the cast fails; a
		// null parent makes initWDSK use the current execution's desktop.
		parentWindow = (RemoteDisplayWindow) gf.getClient().getId(wId);
			
        // Inside an event listener dsk and page stay unset, and both body builders then fall back
        // to the current desktop's first page.
        if (!org.zkoss.zk.ui.event.Events.inEventListener()) {
          initWDSK();
        } 
				
		compOK = gf.getMessages().getMessage("ok");
		StringBuffer sb = new StringBuffer(compOK);
		ScreenUtility.getMnemonicChar(sb);
		compOK=sb.toString();
		closeWindow = compOK;
					
		compYES = gf.getMessages().getMessage("yes");
	    sb = new StringBuffer(compYES);
	    ScreenUtility.getMnemonicChar(sb);
	    compYES=sb.toString();
					
		compNO = gf.getMessages().getMessage("no");
	    sb = new StringBuffer(compNO);
	    ScreenUtility.getMnemonicChar(sb);
	    compNO=sb.toString();
	    
		compCANCEL = gf.getMessages().getMessage("cancel");
	    sb = new StringBuffer(compCANCEL);
	    ScreenUtility.getMnemonicChar(sb);
	    compCANCEL=sb.toString();
	 
	    Color cBack=null;
	    Color cFore=null;
	    // An index of -1 means no colour; a palette lookup that gives null also adds nothing. For
	    // example, backidx set and foreidx -1 yields only "background:<hex>;".
	    if (backidx != -1) {
		    cBack=gf.getRemotePalette().getDefaultColor(backidx);
	    }
	    if (foreidx != -1) {
	    	cFore=gf.getRemotePalette().getDefaultColor(foreidx);
	    }  

	    if (cBack!=null) {
		    strBackFore+="background:"+ZkUtility.intToStrHEX(cBack)+";";
	    }
	    if (cFore!=null) {
		    strBackFore+="color:"+ZkUtility.intToStrHEX(cFore)+";";
	    }  
	    
		 // An unknown font id falls back to a bold 9-point SansSerif font, so font is non-null
		 // from here on and rmbBody can size the box from it.
		 font=(LocalFontCmp)gf.getClient().getId(fontId);
		 if (font == null) {
			 font = new LocalFontCmp(gf, "SansSerif", Font.BOLD, 9, false, 0, 0);
		 }

	    if (font!=null && font.getFont()!=null) {
	    		strBackFore+=ZkUtility.fontToStr(font.getFont());
	    }
	    
      	// On mobile clients, types 2 and 4 still use the window built by rmbBody, which maximizes
      	// it there; all other types go through the browser script.
      	if (type!=4 && type!=2 && gf.getClientInfo() !=null && gf.getClientInfo().isMobile()) {
      		rmbBodyMobile(gf,evt,wId,fontId,text,title,type,icon,btnDefault);
      	} else {
      		rmbBody(gf,evt,wId,fontId,text,title,type,icon,btnDefault);
      	}
	}

  /**
   * Flattens the text to one line, escapes it and queues either a myconfirm call (type 3) or a
   * myalert call. Answers are sent with ismobile true, because this path never creates msgbox.
   */
  public void rmbBodyMobile(
                            GuiFactoryImpl gf,
                            Events evt,
                            int wId,
                            int fontId,
                            String text,
                            String title,
                            int type,
                            int icon,
                            int btnDefault) {
    String eol=System.getProperty("line.separator", "\n");
     // replaceAll treats eol as a regex, and the loop below then blanks any lone CR or LF. For
     // example, "a\r\nb" on a system whose separator is "\n" becomes "a\r b", then "a  b".
     text=text.replaceAll(eol, " ");    
    char[] tChars=text.toCharArray();
    StringBuffer sbtext=new StringBuffer();
    for (int i=0;i<tChars.length;i++) {
      switch(tChars[i]) {
      case '\n':
      case '\r': sbtext.append(" ");break;
      default: sbtext.append(tChars[i]);
      }
    }
    text=sbtext.toString();
    // escape the text for use inside a JavaScript string literal
    text=text.replace("\\", "\\\\").replace("'", "\\'");
    String command=null;
    switch(type) {
    case 3: {

      // A hidden textbox serves as the return channel: the script gets a reference built from its
      // uuid, and its onChange listener maps the value "true" to OK and anything else to NO.
      final Textbox tb1=new Textbox();
			final Textbox tb=tb1;
                        tb1.setVisible(false);
			EventListener mylist = new EventListener() {
                          public void onEvent(Event evt) {
                            if (tb.getValue().equals("true")) {
                              actionPerformed(compOK,true);
                            } else {
                              actionPerformed(compNO,true);
                            }
                          }
			};
                        tb1.addEventListener("onChange",mylist);

                        // The textbox must sit on a page to exist in the browser. Page choice
                        // follows the same order as rmbBody: first desktop page, then the
                        // manager's page, then the current desktop's first page when inside a
                        // listener; otherwise it stays detached.
                        if (getFirstDskPg() != null) {
                          tb1.setPage(getFirstDskPg());
                        } else if (page!=null) {
                          tb1.setPage(page);
                        } else if (org.zkoss.zk.ui.event.Events.inEventListener()){

                          Page ddpg=null;
                          Desktop dd=null;
                          if (Executions.getCurrent()!=null) {
                            dd=Executions.getCurrent().getDesktop();
                            if (dd!=null) {
                              Collection c=dd.getPages();
                              if (c != null) {
                                Iterator ctlLI = c.iterator();            
                                // Stops at the first page the desktop returns.
                                while (ddpg == null && ctlLI.hasNext()) {
                                  Page ctl = (Page)ctlLI.next();
                                  ddpg = ctl;
                                }
                              }
                            }
                          }
                          tb1.setPage(ddpg);
                              
                        }

                        String tt="$e('"+tb1.getUuid()+"')";
                        command="myconfirm('"+text+"', "+tt+");";
                        
                      } break;        
    default: 
               {
                 command="myalert('"+text+"');";
               } 
    }

    // The script is queued for the current execution; the desktop, or the manager when there is
    // none, is then disabled and enabled again.
    Clients.evalJavaScript(command);
    if (dsk==null) {
      if (zkenvmng!=null) zkenvmng.disableDesktop();
    } else {
      disableDesktop();
    }
    if (dsk==null) {
      if (zkenvmng!=null) zkenvmng.enableDesktop();
    } else {
      enableDesktop();
    }
    // Mobile types other than 3 fire OK straight away, right after the script is queued; for type 3
    // the textbox listener fires OK or NO once the user answers.
    switch(type) {
    	default: {
        if (type!=3) actionPerformed(compOK,true);
        // Whatever the type, this path leaves the desktop, or the manager, disabled when it
        // returns.
        if (dsk==null) {
          if (zkenvmng!=null) zkenvmng.disableDesktop();
        } else {
          disableDesktop();
        }
      }      
    }
  }

	/**
	 * Builds an overlapped ZK Window around a Borderlayout with the icon and text in the centre
	 * and the buttons in the south. It sizes the window from the text and font, attaches it to a
	 * page and focuses a default button. Outside an event listener it then posts onModal and
	 * blocks until an answer arrives.
	 */
	public void rmbBody(
		GuiFactoryImpl gf,
		Events evt,
		int wId,
		int fontId,
		String text,
		String title,
		int type,
		int icon,
		int btnDefault)
	{
		int mywidth = 0;

		buttonPanel = new Hbox();
		buttonPanel.setAlign("center");
		buttonPanel.setPack("center");
		buttonPanel.setWidth("100%");
		buttonPanel.setHeight("100%");

		msgbox = new Window( title, "normal", true);
		msgbox.doOverlapped();
		if (strBackFore.length()>0) {
			msgbox.setStyle(strBackFore+"padding:0px");
		} else {
			msgbox.setStyle("background:#c4c4c4;padding:0px");
		}
		msgbox.setPosition("center");
		
		// Sizing example with font width 7 and height 14: 30 characters give 14+200=214 by 210;
		// 150 characters give (150/60)*14+200=228 by 60*7=420. Empty or null text keeps 200 by
		// 200.
		int heightpx=200;
		int widthpx=200;
		
    if (text!=null && text.length()>0) {
    	if (text.length()<60) {
    		heightpx=font.getHeight();
    		widthpx=text.length()*font.getWidth(); 
    	} else {
    		heightpx=(text.length()/60)*font.getHeight();
    		widthpx=60*font.getWidth(); 
    	}
    	heightpx+=200;
    	if (widthpx < 200) widthpx=200;
    }

    // Minimum widths by type: 300 for types 2 and 3, 400 for type 4, 200 otherwise.
    switch (type)
    {
      case 2:  
      case 3:
      if (widthpx<300)      widthpx=300;
      break;
      case 4:
      if (widthpx<400)     widthpx=400;
      break;
      default:
        if (widthpx<200)     widthpx=200;
      
    }

		boolean isQuestionBox=false;
		mainPanel = new Borderlayout();

    font.getFont();
		Button okButton = null;
		Button yesButton = null;
		Button noButton = null;
		final int BTN_SPACING = 30;
		int minWidth = 0; 
		
		// The type picks the buttons and the close answer: type 2 closes as No, types 3 and 4 as
		// Cancel, any other type as OK. In type 3 the OK button is held in yesButton, so the focus
		// rules below treat it as Yes.
		switch (type)
		{
			case 2: // yes / no
			{
				yesButton = addButton("yes");
	            noButton = addButton("no");
	            closeWindow = compNO;
	            isQuestionBox=true;
	            minWidth = 	font.computeScreenWidth( gf.getMessages().getMessage("yes") ) 
	            		+ font.computeScreenWidth( gf.getMessages().getMessage("no") )
	            		+ BTN_SPACING * 2;
				break;
			}
			case 3: // ok / cancel
			{
				yesButton = addButton("ok");
	            cancelButton = addButton("cancel");
	            closeWindow = compCANCEL;
	            minWidth = 	font.computeScreenWidth( gf.getMessages().getMessage("ok") ) 
	    				+ font.computeScreenWidth( gf.getMessages().getMessage("cancel") )
	    				+ BTN_SPACING * 2;
				break;
			}
			case 4: // yes / no / cancel
			{
				yesButton = addButton("yes");
	            noButton = addButton("no");
	            cancelButton = addButton("cancel");
	            closeWindow = compCANCEL;
	            mywidth=30;
	            isQuestionBox=true;
	            minWidth = 	font.computeScreenWidth( gf.getMessages().getMessage("yes") ) 
	    				+ font.computeScreenWidth( gf.getMessages().getMessage("no") )
	    				+ font.computeScreenWidth( gf.getMessages().getMessage("cancel") )
	    				+ BTN_SPACING * 3;
				break;
			}
			default:
			{
				okButton = addButton("ok");
				closeWindow = compOK;
				minWidth = 	font.computeScreenWidth( gf.getMessages().getMessage("ok") )
						+ BTN_SPACING;
				break;
			}
		}
		 
		// setStyle replaces the font-only style addButton gave each button, but strBackFore
		// already ends with that font text when a font is present.
		if (strBackFore.length()>0) {
			if (cancelButton!=null) cancelButton.setStyle(strBackFore);
			if (okButton!=null) okButton.setStyle(strBackFore);
			if (yesButton!=null) yesButton.setStyle(strBackFore);
			if (noButton!=null) noButton.setStyle(strBackFore);
		}
		
		msgbox.setWidth(ZkUtility.intToStrSFX(widthpx,"px"));
		msgbox.setHeight(ZkUtility.intToStrSFX(heightpx,"px"));

		// Closing the window sends the closeWindow command, so closing counts as No, Cancel or OK
		// depending on the type.
		msgbox.addEventListener(
			"onClose",
			new EventListener() {
				public void onEvent(Event event) throws Exception {
					fireCloseRequested();
				}
			});
		
		// Enter always sends compOK, which actionPerformed maps to command 1 whatever the box
		// type.
		msgbox.addEventListener(
				"onOK",
				new EventListener(){
					public void onEvent(Event evt) {
						actionPerformed(
								compOK);
					}
		});	
		
        // Escape is wired only for types 3 and 4, the types that create a Cancel button.
        if (cancelButton != null) {
          msgbox.addEventListener(
            "onCancel",
              new EventListener(){
              public void onEvent(Event evt) {                             
                  fireCloseRequested();
              }
            });	        	
        }

		final Label ll = new Label(" "+text );
		ll.setMultiline(true);
		ll.setSclass("veltera_label_msgbox");
		
		// The icon is an <i> element carrying the class names chosen by loadIcon.
		htmlIcon.setContent(String.format("<i class='%s'></i>", loadIcon(icon,isQuestionBox) ));
		
		  // With no custom style, strBackFore becomes grey here, so the layout regions built next
		  // match the window's default background; the field keeps this value afterwards.
		  if (strBackFore.length()>0) {
                ll.setStyle(strBackFore); 
              } else {
                  strBackFore="background:#c4c4c4;";
              }
		
		final West wt=new West();
		wt.setStyle("border:none;"+strBackFore);
		wt.setWidth("10%");

		final East et=new East();
		et.setStyle("border:none;"+strBackFore);
		et.setWidth("10%");
		
		final Box vbtxt=new Box();
		vbtxt.setAlign("center");
		vbtxt.setOrient("horizontal");
		vbtxt.setHeight("100%");
		vbtxt.setWidth("100%");
		vbtxt.appendChild(htmlIcon);
		vbtxt.appendChild(ll);
		
		final North nt=new North();
		nt.setStyle("border:none;"+strBackFore);
		nt.setHeight("15%");
		
		final Center ct=new Center();
		ct.setStyle("border:none;"+strBackFore);
		ct.appendChild(vbtxt);
		
		
		final South st=new South();
		st.setStyle("border:none;"+strBackFore);
		st.setHeight("65px");
		st.appendChild(buttonPanel);
		
		// Only East, West, Center and South are appended to the layout.
		mainPanel.appendChild(et);
		mainPanel.appendChild(wt);
		mainPanel.appendChild(ct);
		mainPanel.appendChild(st);
		
		msgbox.appendChild(mainPanel);

		// Focus is requested on the first-page and listener branches only. When no branch applies
		// the window stays unattached, and the null page check at the end then answers at once
		// with the close command.
		Page ddpg=null;
    if (getFirstDskPg() != null) {
      msgbox.setPage(getFirstDskPg());
      msgbox.setVisible(true);
      msgbox.focus();
    } else if (page!=null) {
      msgbox.setPage(page);
      msgbox.setVisible(true);
    } else if (org.zkoss.zk.ui.event.Events.inEventListener()){
      Desktop dd=null;
      if (Executions.getCurrent()!=null) {
        dd=Executions.getCurrent().getDesktop();
        if (dd!=null) {
          Collection c=dd.getPages();
          if (c != null) {
            Iterator ctlLI = c.iterator();            
            while (ddpg == null && ctlLI.hasNext()) {
              Page ctl = (Page)ctlLI.next();
              ddpg = ctl;
            }
          }
        }
      }
      msgbox.setPage(ddpg);
      msgbox.setVisible(true);
      msgbox.focus();
    }        
 
	    
		// btnDefault 2 prefers No, 3 prefers Cancel, and any other value prefers OK then Yes, each
		// falling back along the listed order. For example, type 4 with btnDefault 3 focuses
		// Cancel, and type 3 with btnDefault 2 falls back to OK.
		switch (btnDefault)
		{
			default: 
			{
				if ( okButton != null )
				{
					okButton.focus();
				} 
				else if ( yesButton != null )
				{ 
					yesButton.focus();
				}
                break;
			}
			case 2: 
			{
				if ( noButton != null )
				{
					noButton.focus();
				} 
				else if ( okButton != null )
				{
					okButton.focus();
				}
				else if ( yesButton != null )
				{ 
					yesButton.focus();
				}
                break;
			}
			case 3: 
			{
				if ( cancelButton != null )
				{
					cancelButton.focus();
				} 
				else if ( okButton != null )
				{
					okButton.focus();
                } else if ( yesButton != null )
                {
                  yesButton.focus();
                }
				break;
			}
		}
		// On mobile clients the window fills the screen.
		if (gf.getClientInfo() !=null && gf.getClientInfo().isMobile()) {
			msgbox.setMaximizable(true);
			msgbox.setMaximized(true);
		}
        // outside an event listener, show the box modally and wait for the answer
        if (!org.zkoss.zk.ui.event.Events.inEventListener()) {
          org.zkoss.zk.ui.event.Events.postEvent("onModal", msgbox, null);
          if (dsk==null) {
            zkenvmng.disableDesktop();
          } else {
            disableDesktop();
          }
          // When the box is on a page, the caller thread blocks here until actionPerformed calls notify;
          // an interrupt is treated as a close request so the box still answers with the close button's
          // command. A box with no page answers at once with the close button's command.
          if (msgbox.getPage()==null) {
            fireCloseRequested();
          } else {
            synchronized(this) {
              // actionPerformed calls notify on this same object after hiding the box, which ends
              // this wait.
              try { this.wait(); } catch (InterruptedException ex) { fireCloseRequested();}
            }
          }
        }
	}

	private void setDefaultLocation()
	{
	}

	/** 
	 * Add a button to the MessageBox with the text of the given message key
	 *
	 * @param cmd  message key of the button text 
	 **/
	public Button addButton(final String cmd)
	{
		// The label gets the same getMnemonicChar pass as compOK and the other labels, so the
		// click handler can pass the button's own label to actionPerformed. Buttons are appended
		// to buttonPanel in creation order, so rmbBody must create the panel first.
		String text = gf.getMessages().getMessage(cmd);
        StringBuffer sb = new StringBuffer(text);
        ScreenUtility.getMnemonicChar(sb);
        text=sb.toString();
        
        Button button=new Button(text);
        button.setSclass("veltera_button");
        button.setWidth("100px");
        button.setHeight("35px");
        if (font!=null && font.getFont()!=null) {
        	button.setStyle(ZkUtility.fontToStr(font.getFont()));
        }
		button.addEventListener(
			"onClick",
			new EventListener(){
				public void onEvent(Event evt) {
					int commandId = -1;
					Button tg = (Button)evt.getTarget();
					actionPerformed(tg.getLabel());
				}
			});
				
				
		buttonPanel.appendChild(button);
		return button;
	}

  /** 
   * This method determines what action is associated with which button on the MessageBox
   *
   *@param command  String containing the text within the button
   **/
	public void actionPerformed(String command) {
		actionPerformed(command,false);
	}
	
	/**
	 * OK and Yes map to 1, No to 2 and Cancel to 3, checked in that order. A label matching none
	 * of them fires nothing, but on the window path the box is still hidden, released and
	 * detached. An IOException from firing is dropped.
	 */
	public void actionPerformed(String command,boolean ismobile)
	{
		int commandId = -1;
		if (command.equals(compOK))
		{
			commandId = 1;
		}
		else if (command.equals(compYES))
		{
			commandId = 1;
		}
		else if (command.equals(compNO))
		{
			commandId = 2;
		}
		else if (command.equals(compCANCEL))
		{
			commandId = 3;
		}
		if(commandId != -1)
		{
			try
			{
				events.fireevent(new RemoteRecordAccept(22, commandId, 0));
		        // Shows the parent again and returns focus to its main window, then to the control
		        // that last owned focus, which must be a RemoteBaseGUIControl.
		        if (parentWindow!=null) {
		        	parentWindow.setVisible(true);
			        parentWindow.getMainWindow().getMyWindow().requestFocus();
			        if (parentWindow.getFocusOwner() != null) {
			           RemoteBaseGUIControl fown=(RemoteBaseGUIControl)parentWindow.getFocusOwner(); 
			           if (fown.getComponent() != null) {
			            fown.getComponent().requestFocus();
			           }
			        }
		        }
			}
			catch (IOException e) {}
		}
		 
		// The mobile path skips this because msgbox is never created there; notify comes before
		// detach so the caller blocked in rmbBody resumes.
		if (!ismobile) {
	        msgbox.setVisible(false);
	        synchronized(this) {
	            notify();
	        }
	        msgbox.detach();
		}
	}

	/**
	 *  Hides the message box
	 *  
	 */
	public void destroy()
	{
		// Only hides the window; actionPerformed is what detaches it and releases a waiting
		// caller.
		if ( msgbox != null )
		{
			msgbox.setVisible(false);
		}
	}

	/**
	 * Answers with the closeWindow label, which maps to the command chosen for this box type.
	 */
	private void fireCloseRequested()
	{
		actionPerformed(closeWindow);
	}

	public void dispose()
	{
		msgbox.setVisible(false);
	}

	public Events getEvents() {
		return events;
	}

	public void handleResponse(int eventAction, RemoteRecordAccept rra) {
	}

	public void handleResponse(int eventAction, RemoteRecordAccept rra, boolean newmenu) {
	}

	/**
	 * True once rmbBody has built the window; stays false after the mobile path, which never sets
	 * msgbox.
	 */
	public boolean isInitialized() {		
        return msgbox != null;
	}

	public void add(int controlID, RemoteBaseGUIControl uponCtrl) {		
	}

	public void add(int controlID, int index, RemoteBaseGUIControl uponCtrl) {		
	}

	/**
	 * These getters report no colour, size, font or title; the box's look lives in strBackFore and
	 * the ZK window built by rmbBody.
	 */
	public Color getBackground() {
		return null;
	}

	public int getBackgroundIdx() {
		return -1;
	}

	public Rectangle getBounds() {
		return null;
	}

	public Rectangle getMainBounds() {
		return null;
	}
	
	public boolean getBoxed() {
		return false;
	}

	public int getCellHeight() {
		return 0;
	}

	public int getCellWidth() {
		return 0;
	}

	public float  getCellHeightF() {
		return 0;
	}

	public float getCellWidthF() {
		return 0;
	}

	public int getFont() {
		return 0;
	}

	public Color getForeground() {
		return null;
	}

	public int getForegroundIdx() {
		return -1;
	}
    public Insets getInsets() {
    	return null;
    }
    public int getMenu() {
        return 0;
    }
	public String getTitle() {
		return null;
	}

	public boolean getWrap() {
		return false;
	}

	public boolean isGraphical() {
		return false;
	}

	public boolean isMainApplicationWindow() {
		return false;
	}

	/**
	 * These setters do nothing, so the box's look, size and title cannot change after rmbBody has
	 * built it.
	 */
	public void remove(int controlID) {
	}

	public void setActiveWindow(boolean b) {	
	}

	public void setAutoResize(boolean f) {	
	}

	public void setBackground(int r, int b, int g) {	
	}

	public void setBackgroundIdx(int idx) {	
	}

	public void setCellHeight(float ch) {	
	}

	public void setCellHeight(String fontName, int fontStyle, int fontSize) {	
	}

	public void setCellWidth(float cw) {	
	}

	public void setCellWidth(String fontName, int fontStyle, int fontSize) {	
	}

	public void setDefaultLocation(int ownerWindowID) {	
	}

	public void setFont(int fontId) {	
	}

	public int setFont(String name, int style, int size) {
		return 0;
	}

	public void setForeground(int r, int b, int g) {	
	}

	public void setForegroundIdx(int idx) {	
	}

	public void setLocation(int x, int y) {	
	}
	public void setMaxHeight(int mh) {	
    }
	public void setMaxLines(int maxLines) {	
	}

	public void setMaxSize(int maxSize) {	
	}
    public void setMaxWidth(int mw)
    {
    }
    public void setMenu(int menuID)
    {
    }
	public void setMinHeight(int mh) {	
    }
	public void setMinLines(int minLines) {	
	}

	public void setMinSize(int minSize) {	
	}
    public void setMinWidth(int mw)
    {
    }
    public void setOffsetToolbar(int ot) {
    }
    public void setPopupArea() {
    }
	public void setResizable(boolean r) {	
	}

	public void setScroll(boolean s) {	
	}

	public void setSize(float cols, float lines) {	
	}

	public void setTitle(String t) {	
	}

	public void setVisible(boolean b) {	
	}

	public void setEnabled(boolean b) {	
	}
  public void setWithSystemMenu(boolean b) {
	}

	public void toFront() {	
	}

    /**
     * Maps the icon number to font-icon class names: 2 is a warning triangle, 3 an error circle,
     * and any other value a question mark for yes/no types or an info sign otherwise. For example,
     * icon 1 in a type 2 box gives the question icon.
     */
    private String loadIcon(int i,boolean ques)
    {
    	String iconName="";
        switch(i)
        {
          case 2:   // warning -- exclamation point icon
          iconName="z-icon-exclamation-triangle z-icon-2x";
          break;
          case 3:     // error -- stop-sign icon 
          iconName="z-icon-times-circle z-icon-2x";
          break;
          default:      // question or info icon

          if (ques) {
          	iconName="z-icon-question-circle z-icon-2x";
          } else {
        	  iconName="z-icon-info-circle z-icon-2x";
          }
          break;
        }

        return iconName;
    }
	
    public void setTitlePosition(int t){
    }
    
    /**
     * The switch has only a default branch that returns, so any value has no effect.
     */
    public void setAction(float cv){
        switch((int) cv)
        {
                default:
                    return;
    }
    }
    public void setTitleBar(boolean b){
    }
    
    public void paramsetLocation(ParamElementWindowLocation pwl){        
    }
    public void setStyle(int s) {
    }
    public void unsetStyle(int s) {
    }

		/**
		 * Like the other control and mnemonic methods, these overrides leave the box unchanged.
		 */
		@Override
		public void remove(int controlID, boolean wait) {
			
		}

		@Override
		public void addMnemonic(char c, RemoteBaseGUIControl comp) {
			
		}

		@Override
		public void removeMnemonic(RemoteBaseGUIControl comp) {
			
		}
}
