package com.ibm.speech.recognition;

import java.net.URL;
import java.util.Vector;

/**
 * How a grammar named by an import is found: the base URL to look under, whether to load it at
 * all, whether its own imports load too, whether an already loaded one is read again, and the
 * vector that collects the grammars loaded.
 */
class LoadArgs {
    URL url;
    boolean load;
    boolean loadImports;
    boolean reload;
    Vector gs;

    /** Loads nothing: imports resolve only to grammars the recognizer already holds. */
    static final LoadArgs noLoad = new LoadArgs(null, false, false, false, null);

    LoadArgs(URL url, boolean load, boolean loadImports, boolean reload, Vector gs) {
        this.url = url;
        this.load = load;
        this.loadImports = loadImports;
        this.reload = reload;
        this.gs = gs;
    }

    public String toString() {
        return "LoadArgs[" + url + "," + load + "," + loadImports + "," + reload + "]";
    }
}
