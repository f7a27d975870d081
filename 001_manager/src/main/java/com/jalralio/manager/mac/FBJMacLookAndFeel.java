/*
 * Connects the manager to the macOS application menu through the com.apple.eawt API.
 * setApplicationMenu keeps the manager and registers a listener that sends About, Preferences and
 * Quit to it. Open, open-file and print events are left empty. The other two methods repaint an
 * Aqua border and set the screen menu bar property.
 */
package com.jalralio.manager.mac;

import apple.laf.AquaBorder;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.jalralio.manager.FBJManager;

import javax.swing.JComponent;

public class FBJMacLookAndFeel 
{
	/**
	 * This field is null until setApplicationMenu runs. The Preferences and Quit handlers read it
	 * when the event arrives.
	 */
	FBJManager man;

	public void setApplicationMenu(FBJManager man) 
	{
		this.man = man;
		Application application = Application.getApplication();

        application.addPreferencesMenuItem();
        application.setEnabledPreferencesMenu(true);
        // About and Quit mark their events handled, but Preferences does not call setHandled.
        application.addApplicationListener(new ApplicationAdapter()
        					{
            					public void handleAbout(ApplicationEvent event) 
            					{
            						man.handleAbout();
                					event.setHandled(true);
            					}
            
            					public void handleOpenApplication(ApplicationEvent event) 
            					{
            					}
            
            					public void handleOpenFile(ApplicationEvent event) 
            					{
            					}
            
            					public void handlePreferences(ApplicationEvent event)
            					{
            						FBJMacLookAndFeel.this.man.doPrefsPanel();
            					}
            
            					public void handlePrintFile(ApplicationEvent event)
            					{
            					}
            
            					public void handleQuit(ApplicationEvent event)
            					{
            						FBJMacLookAndFeel.this.man.handleQuit();
            						event.setHandled(true);
            					}
              			});
	}
	
	public void repaintAquaBorder(JComponent table)
	{
		AquaBorder.repaintBorder((JComponent)table);
	}

	public void setScreenMenu(Boolean aBoolean)
	{
		// Boolean.toString gives "true" or "false", and a null argument throws
		// NullPointerException.
		System.setProperty("apple.laf.useScreenMenuBar", aBoolean.toString());
		System.getProperty("apple.laf.useScreenMenuBar");
	}
}
