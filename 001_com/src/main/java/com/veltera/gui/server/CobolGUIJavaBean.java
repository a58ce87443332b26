package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.UserHandles;

/**
 * A Java bean shown as a control: CLSID names its class, which the client makes and draws; its
 * events come to the program's event procedure, INQUIRE ... OBJECT gives the bean itself.
 */
public class CobolGUIJavaBean extends BaseGUIControl {

	public CobolGUIJavaBean(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.JAVA_BEAN;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIJavaBean(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * INQUIRE h OBJECT: the java bean control whose handle h holds (its bean is reached through
	 * it), null when h holds no java bean.
	 */
	public static Object getObjectRef(ICobolVar handle) {
		Object o = UserHandles.getId(handle.toint());
		return o instanceof CobolGUIJavaBean ? o : null;
	}
}
