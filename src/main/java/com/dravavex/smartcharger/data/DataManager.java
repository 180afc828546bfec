/*
 * Keeps one lazily created shared instance that stores the current pairing status as an int, which
 * is 0 until set.
 */
package com.dravavex.smartcharger.data;

public class DataManager {
    private static DataManager instance=null;
    private int pairStatus;

    public static DataManager getInstance(){
        if(instance==null){
            instance = new DataManager();
        }
        return  instance;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public void setPairStatus(int status) {

        this.pairStatus = status;
    }
}
