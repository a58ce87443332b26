package com.veltera.gui.client.swing;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPanel;

/**
 * Utility class to communicate with a WebSwing application. 
 */
public class WebClientUtility {
	
	private static final Character CHAR_ZERO = new Character('\u0000');
	private static final Byte BYTE_ZERO = new Byte((byte)0);

	private static final boolean initSucceeded;
	
	private static final Class webActionListenerCls;
	private static final Object webSwingApi;
	private static final Method sendActionEventMth;
	private static final Method sendActionEventWWMth;
	private static final Method createHtmlPanelMth;
	private static final Class webWindowActionListenerCls;
	private static final Method addWebWindowActionListenerMth;
	private static final Method removeWebWindowActionListenerMth;
	private static final Method getActionNameMth;
	private static final Method getDataMth;
	private static final Method getBinaryDataMth;
	
	static {
		Class actionListenerCls = null;
		Object api = null;
		Method sendActionEventMethod = null;
		Method sendActionEventWWMethod = null;
		Method createHtmlPanelMethod = null;
		Class webWindowListenerCls = null;
		Method addWebWindowListenerMethod = null;
		Method removeWebWindowListenerMethod = null;
		Method getActionNameMethod = null;
		Method getDataMethod = null;
		Method getBinaryDataMethod = null;
		
		boolean success;
		try {
			actionListenerCls = Class.forName("org.webswing.toolkit.api.action.WebActionListener");
			api = Class.forName("org.webswing.toolkit.api.WebswingUtil").getMethod("getWebswingApi").invoke(null);
			sendActionEventMethod = api.getClass().getMethod("sendActionEvent",
					new Class[] { String.class, String.class, byte[].class });
			Class webWindowCls = Class.forName("org.webswing.toolkit.api.action.WebWindow");
			sendActionEventWWMethod = api.getClass().getMethod("sendActionEvent",
					new Class[] {webWindowCls, String.class, String.class, byte[].class });
			createHtmlPanelMethod = api.getClass().getMethod("createHtmlPanel");
			
			webWindowListenerCls = Class.forName("org.webswing.toolkit.api.action.WebWindowActionListener");
			Class htmlPanelCls = Class.forName("org.webswing.toolkit.api.component.HtmlPanel");
			addWebWindowListenerMethod = htmlPanelCls.getMethod("addWebWindowActionListener", new Class[] { webWindowListenerCls });
			removeWebWindowListenerMethod = htmlPanelCls
					.getMethod("removeWebWindowActionListener", new Class[] { webWindowListenerCls });
			Class actionEventCls = Class.forName("org.webswing.toolkit.api.action.WebActionEvent");
			getActionNameMethod = actionEventCls.getMethod("getActionName");
			getDataMethod = actionEventCls.getMethod("getData");
			getBinaryDataMethod = actionEventCls.getMethod("getBinaryData");
			
			success = true;
		} catch (Throwable e) {
			success = false;
		}

		webSwingApi = api;
		sendActionEventMth = sendActionEventMethod;
		sendActionEventWWMth = sendActionEventWWMethod;
		createHtmlPanelMth = createHtmlPanelMethod;
		webWindowActionListenerCls = webWindowListenerCls;
		addWebWindowActionListenerMth = addWebWindowListenerMethod;	
		removeWebWindowActionListenerMth = removeWebWindowListenerMethod;

		getActionNameMth = getActionNameMethod;
		getDataMth = getDataMethod;
		getBinaryDataMth = getBinaryDataMethod;

		webActionListenerCls = actionListenerCls;
		initSucceeded = success;
	}
	
	private final Object webActionListener;
	private final ArrayList<WebClientListener> listeners = new ArrayList<WebClientListener>();
	private final LinkedList<WebClientEvent> events = new LinkedList<WebClientEvent>();
	
	private static int communicationStatusValue;

	private static abstract class MyInvocationHandler implements InvocationHandler {
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if ("hashCode".equals(method.getName())) {
				return proxyHashCode(proxy);
			} else if ("equals".equals(method.getName())) {
				return proxyEquals(proxy, args[0]);
			} else if ("toString".equals(method.getName())) {
				return proxyToString(proxy);
			}

			// default response
			Class returnType = method.getReturnType();
			return nullValueOf(returnType);
		}
	}
	
	/**
	 * Construct the utility class
	 * @throws Throwable if utility could not be initialized.
	 */
	public WebClientUtility() throws Throwable {
		MyInvocationHandler handler = new MyInvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				if ("actionPerformed".equals(method.getName())) {
					return fireWebActionEvent(args[0]);
				}
				return super.invoke(proxy, method, args);
			}
		};
		webActionListener = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { webActionListenerCls },handler);		
		webSwingApi.getClass().getMethod("addBrowserActionListener", new Class[] { webActionListenerCls }).invoke(webSwingApi, webActionListener);
	}

	private static Integer proxyHashCode(Object proxy) {
		return new Integer(System.identityHashCode(proxy));
	}

	private static Boolean proxyEquals(Object proxy, Object other) {
		return (proxy == other ? Boolean.TRUE : Boolean.FALSE);
	}

	private static String proxyToString(Object proxy) {
		return proxy.getClass().getName() + '@' + Integer.toHexString(proxy.hashCode());
	}

	private static Object nullValueOf(Class type) {
		if (!type.isPrimitive()) {
			return null;
		}
		if (type == void.class) {
			return null;
		} else if (type == boolean.class) {
			return Boolean.FALSE;
		} else if (type == char.class) {
			return CHAR_ZERO;
		} else { // byte, int, short, long, float, double
			return BYTE_ZERO;
		}
	}

	private Object fireWebActionEvent(Object actionEvent) {
		if (getCommunicationStatusValue()>0) {
			try {
				fireWebActionEvent(new WebClientEvent((String)getActionNameMth.invoke(actionEvent), (String)getDataMth.invoke(actionEvent), (byte[])getBinaryDataMth.invoke(actionEvent)));
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} 
		return null;
	}
	
	private void fireWebActionEvent(WebClientEvent event) {
		synchronized (events) {
			events.addLast(event);
			events.notify();
		}
		synchronized (listeners) {
			Iterator<WebClientListener> it = listeners.iterator();
			while (it.hasNext()) {
				it.next().messageReceived(event);
			}
		}
	}

	/**
	 * Adds a listener to receive callbacks when data is received through the utility.
	 * @param l the listener
	 */
	public void addWebClientListener(WebClientListener l) {
		synchronized (listeners) {
			if (!listeners.contains(l)) {
				listeners.add(l);
			}
		}
	}

	/**
	 * Removes a listener previously added to receive callbacks.
	 * @param l the listener
	 */
	public void removeWebClientListener(WebClientListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}
	
	/**
	 * Send data to the WebSwing application.
	 * @param actionName the message type.
	 * @param data the message data to be sent.
	 * @param binaryData binary data to be sent.
	 * @return true if sent successfully, false otherwise.
	 */
	public static boolean sendActionEvent(String actionName, String data, byte[] binaryData) {
		if (getCommunicationStatusValue()>0) {
			try {
				sendActionEventMth.invoke(webSwingApi,new Object[]{actionName,data,binaryData});
				return true;
			} catch (Throwable e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Send data to the WebSwing application.
	 * @param webWindow the target window.
	 * @param actionName the message type.
	 * @param data the message data to be sent.
	 * @param binaryData binary data to be sent.
	 * @return true if sent successfully, false otherwise.
	 */
	public static boolean sendActionEvent(Object webWindow, String actionName, String data, byte[] binaryData) {
		try {
			sendActionEventWWMth.invoke(webSwingApi, new Object[] { webWindow, actionName, data, binaryData });
			return true;
		} catch (Throwable e) {
			return false;
		}
	}    
	
	/**
	 * Read an {@link WebClientEvent} from the beginning of the queue.
	 * This is a synchronized, blocking method when the queue is empty.
	 * 
	 * @param secondsTimeout the wait timeout; zero or negative value to wait indefinitely.
	 * @param status array whose first element receives the status of the call (99=TIMEOUT, -1=ERROR)
	 * @return the {@link WebClientEvent} received or null if error or timeout occurred.
	 */
	public WebClientEvent getActionEvent(int secondsTimeout,String[] status){
		if (getCommunicationStatusValue()>0) {
			synchronized (events) {
				if (events.isEmpty()){
					if (secondsTimeout>0){
						status[0] = "99";
						try {
							events.wait(secondsTimeout * 1000L);
						} catch (InterruptedException e) {
							status[0] = "-1";
							//we will check for result..
						}
					} else {
						status[0] = "-1";
						try {
							events.wait();
						} catch (InterruptedException e) {
							//we will check for result..
						}
					}
					if (events.isEmpty()) {
						return null;
					} else {
						return events.removeFirst();
					}
				} else {
					return events.removeFirst();
				}
			}
		} else {
			status[0] = "-1";
			return null;
		}
	}	

	public static int getCommunicationStatusValue() {
		return communicationStatusValue;
	}

	public static void setCommunicationStatusValue(int v) {
		communicationStatusValue = v;
	}
	
	public static JPanel createHtmlPanel() {
		try {
			return (JPanel) createHtmlPanelMth.invoke(webSwingApi);
		} catch (Throwable e) {
			return null;
		}
		
	}
	
	public static Object addWebClientListener(JPanel htmlPanel, final WebClientListener listener) {
		try {

			MyInvocationHandler handler = new MyInvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
					if ("actionPerformed".equals(method.getName())) {
						try {
							WebClientEvent e = new WebClientEvent((String)getActionNameMth.invoke(args[0]), (String)getDataMth.invoke(args[0]), (byte[])getBinaryDataMth.invoke(args[0]));
							listener.messageReceived(e);
						} catch (Throwable e2) {

						}
						return null;
					} else if ("windowInitialized".equals(method.getName())) {
						return null;
					}
					return super.invoke(proxy, method, args);
				}
			};
			Object listenerProxy = Proxy.newProxyInstance(WebClientUtility.class.getClassLoader(), new Class[] { webWindowActionListenerCls }, handler);
			addWebWindowActionListenerMth.invoke(htmlPanel, new Object[] { listenerProxy });
			return listenerProxy;
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static void removeWebWindowActionListener(JPanel htmlPanel, Object listener){
	    try {
            removeWebWindowActionListenerMth.invoke(htmlPanel, new Object[] { listener });
        } catch (Throwable e) {}
	}
	
	public static WebClientUtility getInstance() {
		if (initSucceeded){
			try {
				return new WebClientUtility();
			} catch (Throwable e) {
				return null;
			}
		}
		return null;
	}	
	/**
	 * Dispose the web client utility.
	 */
	public void dispose(){
		try {
			webSwingApi.getClass().getMethod("removeBrowserActionListener", new Class[] { webActionListenerCls }).invoke(webSwingApi, webActionListener);
		} catch (Throwable e) {
		}
	}


	/**
	 * The kind of keyboard a web client shows for the text component (a number of the
	 * program's INPUT-MODE), kept as its client property "inputmode".
	 */
	public static void setInputMode(javax.swing.text.JTextComponent c, int inputType) {
		c.putClientProperty("inputmode", Integer.valueOf(inputType));
	}
}
