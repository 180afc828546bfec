package com.dravavex.smartcharger.bean;

import java.util.List;

/**
 * 预置动画（assets gif/<名称>.json，Gson 解析）：data 为按 ImgAgreement 格式分好的帧，
 * size 为原始数据字节数，crc32 为原始数据的 CRC32
 */
public class Gif {
    private List<byte[]> data;
    private int size;
    private long crc32;

    public List<byte[]> getData() {
        return data;
    }

    public int getSize() {
        return size;
    }

    public long getCrc32() {
        return crc32;
    }
}
