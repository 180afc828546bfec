/*
 * Wraps a DefaultItemTouchHelpCallback in an ItemTouchHelper and keeps a typed reference to it, so
 * drag and swipe can be switched on or off later through that callback.
 */
package com.dravavex.smartcharger.adatper.drag;

public class DefaultItemTouchHelper extends YolandaItemTouchHelper {

    private DefaultItemTouchHelpCallback itemTouchHelpCallback;

    public DefaultItemTouchHelper(DefaultItemTouchHelpCallback.OnItemTouchCallbackListener onItemTouchCallbackListener) {
        //把 ItemTouchHelper.Callback 的实现子类作为参数传递到 super 方法中
        super(new DefaultItemTouchHelpCallback(onItemTouchCallbackListener));

        // The cast holds because getCallback returns the callback handed to super on the line
        // above.
        itemTouchHelpCallback = (DefaultItemTouchHelpCallback) getCallback();
    }


    public void setDragEnable(boolean dragEnable) {
        itemTouchHelpCallback.setDragEnable(dragEnable);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        itemTouchHelpCallback.setSwipeEnable(swipeEnable);
    }
}
