package com.jalralio.manager;

import com.jalralio.jdbc.FBJExecHandler;
import com.jalralio.manager.util.FBJSharedConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * What the tests share: a fresh stand-in state directory for the run (in the folder that the
 * build names by the system property fbj.state), and running databases on this machine.
 */
public class FBJTestSupport
{
    static {
        try {
            File state = new File(System.getProperty("fbj.state"), "run-" + ProcessHandle.current().pid());
            System.setProperty("fbj.state", state.getPath());
            if (state.exists())
                Files.walk(state.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            state.mkdirs();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** creates (once) and starts a database on this machine through the FBExec stand-in */
    public static void startDatabase(String name) throws Exception
    {
        FBJExecHandler exec = new FBJExecHandler("localhost");
        if (!exec.availableDatabases().contains(name))
            exec.createDatabaseNamed(name);
        if (exec.statusForDatabaseNamed(name) != 2)
            exec.startDatabaseNamed(name);
    }

    /** a running database's connection as _SYSTEM, as the login panes open it */
    public static FBJSharedConnection connect(String name) throws Exception
    {
        startDatabase(name);
        return new FBJSharedConnection("localhost", name, "_SYSTEM", "", "", false);
    }
}
