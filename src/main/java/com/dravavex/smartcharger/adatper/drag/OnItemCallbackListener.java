package com.dravavex.smartcharger.adatper.drag;

//    移动和滑动事件的回调监听口
public interface OnItemCallbackListener {
    // 移动回调
    void onMove(int fromPosition, int toPosition);

    // 滑动回调
    void onSwipe(int position);
}
