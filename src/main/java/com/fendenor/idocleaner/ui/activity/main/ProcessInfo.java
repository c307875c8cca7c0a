/*
 * Holds one process row for the cleaner list: its name, a memory figure, whether it is whitelisted
 * and whether the user selected it; only the selection can change after construction.
 */
package com.fendenor.idocleaner.ui.activity.main;

public class ProcessInfo {
    /**
     * The process name
     */
    private String name;
    /**
     * The memory used by the process
     */
    private int memory;

    private boolean whiteListed = false;

    private boolean selected = false;


    /**
     * The argument named pid is stored as memory. That is the value getMemory returns and that the
     * adapter divides by 1024 for its KB labels.
     */
    public ProcessInfo(String procName, int pid, boolean whiteListed, boolean selected)
    {
        name          = procName;
        this.memory             = pid;
        this.whiteListed   = whiteListed;
        this.selected      = selected;

    }

    /**
     * Return the process name
     */
    public String getName()
    {
        return name;
    }

    public int getMemory() {
        return memory;
    }

    /**
     * is whitelisted
     */
    public boolean isWhiteListed()
    {
        return whiteListed;
    }


    /**
     * is selected
     */
    public boolean isSelected()
    {
        return selected;
    }

    /**
     * set selected
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }
}
