package com.fendenor.idocleaner.ui.activity.main;

import java.util.Comparator;

/**
 * Raw comparator: both arguments must be ProcessInfo, or the casts throw ClassCastException.
 */
public class ProcessComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {

        ProcessInfo p1 = (ProcessInfo)o1;
        ProcessInfo p2 = (ProcessInfo)o2;

        return compareProcesses(p1,p2);
    }

    /*
     * whitelisted processes first, then by memory, largest first
     */
    public int compareProcesses(ProcessInfo pInfo1, ProcessInfo pInfo2)
    {
        // Relational comparisons rather than subtraction keep the sign right for any two int
        // memory values.
        if (pInfo1.isWhiteListed() == pInfo2.isWhiteListed()) {
            // in case both processes have the same status simply compare by most memory footprint
            return pInfo1.getMemory() > pInfo2.getMemory() ? -1 : (pInfo1.getMemory() == pInfo2.getMemory() ? 0 : 1);
        }
        if (pInfo1.isWhiteListed()) {
            return -1;
        }
        if (pInfo2.isWhiteListed()) {
            return 1;
        }
        return 0;
    }


}
