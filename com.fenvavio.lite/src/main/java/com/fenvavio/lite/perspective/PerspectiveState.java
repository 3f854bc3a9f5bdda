package com.fenvavio.lite.perspective;

import java.util.Properties;

/**
 * Stores the state of the current perspective in the system. 
 *
 */
public class PerspectiveState {
	
	private Properties stateProps=new Properties();
	
	public static PerspectiveState instance=null;
	
	/**
	 * private constructor.
	 */
	private PerspectiveState() {
		
	}
	
	/**
	 * Accessor method for default instance of the class.
	 * @return PerspectiveState
	 */
	public static PerspectiveState getDefault() {
		if (PerspectiveState.instance == null) {
			PerspectiveState.instance =new PerspectiveState();
		}
		
		return PerspectiveState.instance;
	}
	
	public void setState(String id, boolean state) {
		// Stored as the text "true" or "false" so getState can parse it back.
		stateProps.setProperty(id, Boolean.toString(state));
	}
	
	public boolean getState(String id) {
		String state=stateProps.getProperty(id);
		
		// An id never set yields null, which parses as false, so unknown perspectives read as off.
		return Boolean.parseBoolean(state);
	}
}
