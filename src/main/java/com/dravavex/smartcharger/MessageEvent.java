package com.dravavex.smartcharger;

/**
 * EventBus 消息：MainActivity 收到充电器的 USB 上报后发出，GalleryActivity 订阅后刷新版本相关界面。
 */
public class MessageEvent {
    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
