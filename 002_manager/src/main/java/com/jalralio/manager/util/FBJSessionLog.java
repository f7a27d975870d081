/*
 * Keeps SQL history for each host and database as a list model backed by a file of writeUTF
 * records in a per-user FrontBase folder. getLog hands out one shared instance per pair. The
 * instance listens to its own model, so any element added there is written to the file. linePos
 * holds the file offset just past each record; deletions use it to rewrite the file from the first
 * removed entry onward. With the unique-history preference on, earlier copies of a new entry are
 * removed.
 */
package com.jalralio.manager.util;

import com.jalralio.manager.FBJManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class FBJSessionLog implements ListDataListener {
	private static Hashtable logs = new Hashtable();
	private DefaultListModel listModel;
	private String host;
	private String database;
	private boolean needsWrite = false;
	private File logFile;
	private Vector linePos;
	
	public FBJSessionLog(String host, String database) {
		super();
		this.host = host;
		this.database = database;
    listModel = new DefaultListModel();

		String usrHome = System.getProperty("user.home");
		String pref_path;
		if (FBJManager.vers.indexOf("mac") != -1) {
				pref_path = usrHome + "/Library/FrontBase/";
		} else if (FBJManager.vers.indexOf("win") != -1) {
				pref_path = usrHome + "\\FrontBase\\";
		} else {
				pref_path = usrHome + "/FrontBase/";
		}
		logFile = new File(pref_path);
		 
		if (!logFile.exists()) {
				try {
					logFile.mkdirs();
				} catch (Exception e) {
					System.out.println("Could not create directory " + e.getMessage());
				}
		}
		 
		logFile = new File(pref_path + "fbj" + database + "_" + host);
		if (!logFile.exists()) {
				try {
					logFile.createNewFile();
				} catch (Exception e) {
					System.out.println("Could not create file " + e.getMessage());
				}
		}
		loadLog();
		// Added after loadLog so that entries read from the file aren't written back to it.
		listModel.addListDataListener(this);
	}

	public static FBJSessionLog getLog(String host, String database) {
		// Host and database are joined and upper-cased, so the lookup ignores case.
		String keyString = (database + host).toUpperCase();
		FBJSessionLog log = (FBJSessionLog)logs.get(keyString);
		if (log == null) {
			log = new FBJSessionLog(host, database);
			logs.put(keyString, log);
		}		
		return log;
	}
	
	/**
	 * Indices must be ascending: each removal shifts later entries down by one, so [2, 5] removes
	 * 2 and then 4. The file is then rewritten from the first removed index.
	 */
	public void deleteElementsAtIndices(int[] indices) {
		if (indices == null || indices.length == 0) {
			return;
		}
		int rem = 0;
		for (int i = 0; i < indices.length; i++) {
			listModel.removeElementAt(indices[i] - rem++);
		}
		writeLogFromLine(indices[0]);
	}

	public void deleteElementsAtIndices(Vector indices) {
		if (indices == null || indices.size() == 0) {
			return;
		}
		int rem = 0;
		for (int i = 0; i < indices.size(); i++) {
			listModel.removeElementAt(((Integer)indices.get(i)).intValue() - rem++);
		}
		writeLogFromLine(((Integer)indices.get(0)).intValue());
	}

	/**
	 * Each readUTF record becomes one list entry, and linePos gets the offset after it. The EOF
	 * exception at the end of the file ends the loop.
	 */
	private void loadLog() {
		String st = "";
		byte[] b = new byte[32];
		listModel.removeAllElements();
		linePos = new Vector();
		try {
			RandomAccessFile randomFile = new RandomAccessFile(logFile, "r");
			// Reads entries until the end of the file ends the loop with an exception
			while (true) {
				listModel.addElement(randomFile.readUTF());
				linePos.add(new Long(randomFile.getFilePointer()));
			}
		} catch (Exception eo)	{
			System.out.println(eo.getMessage());
		}
	}

	private void writeLogFromLine(int line) {
		try {
			RandomAccessFile randomFile = new RandomAccessFile(logFile, "rw");
			if (line > 0) {
				randomFile.seek(((Long)linePos.get(line - 1)).longValue());
			}
			for (int i = line; i < listModel.getSize(); i++) {
				randomFile.writeUTF((String)listModel.elementAt(i));
				linePos.set(i, new Long(randomFile.getFilePointer()));
			}
			linePos.setSize(listModel.getSize());
			randomFile.setLength(randomFile.getFilePointer());
			randomFile.close();
		} catch (Exception e) {
			System.out.println("Error writing to log " + e.getMessage());
		}
	}
	
	private void addToLog(String text) {
		Vector duplicates = null;
		if (FBJManager.prefs.getUniqueSQLHistory()) {
			int dup = 0;
			duplicates = new Vector();
			// The new entry is the last element. The search collects every earlier index with the
			// same text and stops when it reaches that last one. For [a, b, a, c, a] it finds 0
			// and 2.
			while ((dup = listModel.indexOf(text, dup)) != listModel.getSize() - 1) {
				duplicates.add(new Integer(dup++));
			}
		}
		if (duplicates != null  && duplicates.size() > 0) {
			// Rewriting from the first duplicate also writes the new last entry, so the append
			// below is skipped.
			deleteElementsAtIndices(duplicates);
		} else {
			try {
				RandomAccessFile randomFile = new RandomAccessFile(logFile, "rw");
				// An existing history is appended to at its end; an empty one is written from
				// offset 0.
				if (linePos.size() > 0) {
					randomFile.seek(randomFile.length());
				}
				randomFile.writeUTF(text);
				linePos.add(new Long(randomFile.getFilePointer()));
				randomFile.close();
			} catch (Exception e) {
				System.out.println("Error writing to log " + e.getMessage());
			}
		}
	}
	
	public DefaultListModel getModel() {
		return listModel;
	}
		
	public void contentsChanged(ListDataEvent e) {
	}
	
	/**
	 * Adding to the model here is the only way entries reach the file.
	 */
	public void intervalAdded(ListDataEvent e) {
		String text = (String)((DefaultListModel)e.getSource()).get(e.getIndex0());
		addToLog(text);
	}
	
	public void intervalRemoved(ListDataEvent e) {
	}
}
