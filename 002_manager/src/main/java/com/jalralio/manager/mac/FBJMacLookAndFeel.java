package com.jalralio.manager.mac;

import apple.laf.AquaBorder;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.jalralio.manager.FBJManager;

import javax.swing.JComponent;

public class FBJMacLookAndFeel {

	FBJManager man;

	/**
	 * Set the Frontbase Manager menubar to behave like an Apple application.
	 * The About menu should appear under the Apple menu.
	 * The Preferences menu should appear under the Frontbase Manager menu.
	 * The Quit menu should appear under the Frontbase Manager menu.
	 * @param pManager manager that handles the application menu actions
	 */
	public void setApplicationMenu(final FBJManager pManager){
	
		man=pManager;
		Application macApp = Application.getApplication();
		macApp.addPreferencesMenuItem();
		macApp.setEnabledPreferencesMenu(true);
		macApp.addApplicationListener(new ApplicationAdapter() {
		    public void handleAbout(ApplicationEvent e) {
		    	pManager.handleAbout();
		        e.setHandled(true);
		    }
		    public void handleOpenFile(ApplicationEvent e) {  }
		    public void handleOpenApplication(ApplicationEvent e) {  }
		    public void handlePreferences(ApplicationEvent e) { man.doPrefsPanel(); }
		    public void handlePrintFile(ApplicationEvent e) {  }
		    public void handleQuit(ApplicationEvent e) { 
		    	man.handleQuit();
		        e.setHandled(true);
		    }
		});
	}

	/**
	 * Repaints the Aqua border of the given component.
	 * @param pBorder component whose border is repainted
	 */
	public void repaintAquaBorder(JComponent pBorder){
		AquaBorder.repaintBorder(pBorder);
	}
	
	/**
	 * Try to set the useScreenMenuBar attribute 
	 * @param pScreenMenu useScreenMenuBar - boolean
	 */
	public void setScreenMenu(Boolean pScreenMenu){
		System.setProperty("apple.laf.useScreenMenuBar", pScreenMenu.toString());
		@SuppressWarnings("unused")	String bugtest = System.getProperty("apple.laf.useScreenMenuBar");
		return;
	}

}
