/*
 * Callback that receives FFT data as a raw byte array.
 */
package com.dravavex.smartcharger.callback;

/**
 * 传递FFT数据回调
 */
public interface FftDataCallback {
    void onFftData(byte[] data);
}
