/*
 * Read-only view of a context's mode state, reached through the lastMode.tmoas field that
 * ContextManager.getCurrentTmoas returns. It exposes raw fields plus string renderings, and
 * derives one default tag from getPom.
 */
package com.selnerel.trace.dq.pdtrace;

public interface ITmoas {

    public abstract int getIsam();

    public abstract int getPom();

    public abstract int getAsid();

    public abstract long getPendL();
    
    public abstract int getEpl();
    
    public abstract boolean isInsclIbt();
    
    public abstract int getContextId();
	   
    public abstract int getGuestid();
    public abstract int getCpuMode();
    
    public abstract boolean isSync();
    
   public abstract boolean isPiKill();
    
    
    public abstract String getPomString();

    /**
     * One-letter tag of the processor operating mode: K kernel, D debug, S supervisor, U user,
     * ? unknown.
     */
    public default String getPomTag() {
        // Masking with 7 keeps the index within the eight-character table. For example, a pom of
        // 0, 1 or 2 gives K, 3 gives D, and 6 or 7 gives ?.
        return String.valueOf("KKKDSU??".charAt(getPom() & 7));
    }

    public abstract String getIsaString();

    public abstract String getAsidString();

    public abstract String getModeString();

    public abstract void toString(StringBuilder output);

    public abstract String toString();

    public abstract int getWidth();

    public abstract boolean equals(Object obj);

}
