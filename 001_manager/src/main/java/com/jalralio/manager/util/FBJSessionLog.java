/*
 * Keeps a history of strings for each host and database in a Swing list model and mirrors it to a
 * file of writeUTF records under the user's home folder. getLog caches one instance per
 * upper-cased database+host key. The constructor loads the file into the model and only then
 * listens for additions. From then on, each added element is appended to the file, or, when unique
 * history is on, earlier copies are removed and the file's tail is rewritten. linePos holds the
 * offset just past each record, so rewrites can start mid-file.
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

public class FBJSessionLog implements ListDataListener{
    /**
     * Keyed by (database + host) upper-cased, so names differing only in case share one log.
     */
    private static Hashtable logs = new Hashtable();
    private DefaultListModel lm;
    private String host;
    private String database;
    private boolean needsWrite = false;
    private File logFile;
    /**
     * linePos.get(i) is the file offset after record i, so record i starts at linePos.get(i-1), or
     * at 0 when i is 0.
     */
    private Vector linePos;

    public FBJSessionLog(String host, String database){
        this.host = host;
        this.database = database;
        lm = new DefaultListModel();
        String home = System.getProperty("user.home");
        String baseDir;
        // Anything whose FBJManager.vers contains neither "mac" nor "win" gets the Unix-style
        // folder.
        if(FBJManager.vers.indexOf("mac") != -1){ //Mac Path
            baseDir = home + "/Library/FrontBase/";
        } else if(FBJManager.vers.indexOf("win") != -1){ //Windows Path
            baseDir = home + "\\FrontBase\\";
        } else { //other OSes path
            baseDir = home + "/FrontBase/";
        }

        logFile = new File(baseDir);
        if(!logFile.exists()){
            try{
                logFile.mkdirs();
            } catch(Exception e) {
                System.out.println("Could not create directory " + e.getMessage());
            }
        }
        logFile = new File(baseDir + "fbj" + database + "_" + host);
        if(!logFile.exists()){
            try {
                logFile.createNewFile();
            } catch(Exception e){
                System.out.println("Could not create file " + e.getMessage());
            }
        }
        loadLog();
        // Attached after loadLog so the records just read are not written back to the file.
        lm.addListDataListener(this);
    }

    public static FBJSessionLog getLog(String host, String database){
        String strConst = (database + host).toUpperCase();
        FBJSessionLog log = (FBJSessionLog) logs.get(strConst);
        if(log == null){
            log = new FBJSessionLog(host, database);
            logs.put(strConst, log);
        }
        return log;
    }
    
    public void deleteElementsAtIndices(int indices[]){
        if(indices == null || indices.length == 0)
            return;

        // Indices must be ascending: each removal shifts later elements down one, so for {2, 5}
        // the second removal is at 5 - 1 = 4, the original element 5.
        int offset = 0;
        
        for(int i=0; i<indices.length; i++){
            lm.removeElementAt(indices[i] - offset);
            offset++;
        }
        // Records before the first removed index are unchanged on disk, so only the tail is
        // rewritten.
        writeLogFromLine(indices[0]);
    }

    public void deleteElementsAtIndices(Vector v){
        if(v == null || v.size() == 0)
            return;

        int offset = 0;

        for(int i=0; i<v.size(); i++){
            lm.removeElementAt(((Integer)v.get(i)).intValue() - offset);
            offset++;
        }
        writeLogFromLine(((Integer)v.get(0)).intValue());
    }

    private void loadLog(){

        String s = "";
        int spaces = 32;
        lm.removeAllElements();
        linePos = new Vector();
        try {
            RandomAccessFile raf = new RandomAccessFile(logFile, "r");
            // Reads until readUTF throws, normally at end of file, which ends the loop.
            while(true){
                lm.addElement(raf.readUTF());
                linePos.add(new Long(raf.getFilePointer()));
            }
        } catch (Exception e){
            System.out.println(e.getMessage());
            //ignore, we're done reading file
        }
    }

    private void writeLogFromLine(int ln){
        try{
            RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
            // Writing resumes at the end of record ln-1; for ln = 0 it starts at offset 0.
            if(ln > 0)
                raf.seek(((Long)linePos.get(ln-1)).longValue());
            // Fits the offset list to the model size before the entries from ln on are refilled.
            linePos.setSize(lm.getSize());
            for(int i=ln; i < lm.getSize(); i++ ){
                raf.writeUTF((String)lm.elementAt(i));
                linePos.set(i, new Long(raf.getFilePointer()));
            }
            // Cuts off bytes left over from longer or removed records.
            raf.setLength(raf.getFilePointer());
            raf.close();
        }catch(Exception e){
            System.out.println("Error writing to log " + e.getMessage());
        }
    }

    private void addToLog(String s){
        Vector v = null;

        if(FBJManager.prefs.getUniqueSQLHistory()){
            int ln = 0;
            v = new Vector();
            // The new string is already the model's last element, so the search stops there; e.g.
            // ["a","b","a"] collects only index 0.
            while((ln=lm.indexOf(s, ln)) != lm.getSize()-1)
                v.add(new Integer(ln++));
        }
        if(v != null && v.size() > 0){ //must delete from log file
            // Rewriting from the first duplicate also writes the new last element, so nothing is
            // appended.
            deleteElementsAtIndices(v);
        } else {
            try{
                RandomAccessFile raf = new RandomAccessFile(logFile, "rw");
                // With no records yet, writing starts at offset 0.
                if(linePos.size() > 0)
                    raf.seek(raf.length());
                raf.writeUTF(s);
                linePos.add(new Long(raf.getFilePointer()));
                raf.close();
            }catch(Exception e){
                System.out.println("Error writing to log " + e.getMessage());
            }
        }
    }

    public DefaultListModel getModel(){
        return lm;
    }

    public void intervalAdded(ListDataEvent lde){
        DefaultListModel lm = (DefaultListModel)lde.getSource();
        // Only the first index of the added interval is logged, so single-element additions are
        // expected.
        int ln = lde.getIndex0();
        String s = (String)lm.get(ln);
        addToLog(s);
    }

    public void intervalRemoved(ListDataEvent lde){
    }
    public void contentsChanged(ListDataEvent lde){};
}
