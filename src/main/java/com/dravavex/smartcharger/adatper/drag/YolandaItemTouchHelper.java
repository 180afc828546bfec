/*
 * Extends ItemTouchHelper to keep the callback passed to its constructor and return it from
 * getCallback.
 */
package com.dravavex.smartcharger.adatper.drag;

import androidx.recyclerview.widget.ItemTouchHelper;

public class YolandaItemTouchHelper extends ItemTouchHelper {
    private Callback mCallback;

    public YolandaItemTouchHelper(Callback callback) {
        super(callback);
        mCallback = callback;
    }

    public Callback getCallback() {
        return mCallback;
    }
}
