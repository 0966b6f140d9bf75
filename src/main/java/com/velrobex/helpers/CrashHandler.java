package com.velrobex.helpers;

import android.content.Context;

import net.grandcentrix.tray.AppPreferences;

/**
 * Custom Crash Handler for writing the pref_app_crached flag.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private AppPreferences preferences;

    /**
     * Constructor for a new crash handler. All calls to the handler will be forwarded
     * to the given crash handler, to keep the normal crashing process running.
     * @param defaultHandler - Default Crash Handler of the Application.
     * @param context - Context to write the flag
     */
    public CrashHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.preferences = new AppPreferences(context);
        this.defaultHandler = defaultHandler;
    }

    /**
     * Write the flag to true, before a crash happens
     * @param thread - thread which crashed
     * @param throwable - exception which was thrown
     */
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Written before forwarding because the default handler normally ends the process. Readers
        // must use this exact key.
        preferences.put("pref_app_crached", true);
        // defaultHandler is called unconditionally, so it must not be null.
        defaultHandler.uncaughtException(thread, throwable);
    }
    
}
