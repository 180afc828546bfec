/*
 * Pairs a list of byte arrays with a current index into it; the index is never checked against the
 * list size, so callers must keep it in range.
 */
package com.dravavex.smartcharger.bean;

import java.util.List;

public class TextData {

    private int curIndex;
    private List<byte[]> dataList;

    public TextData(int curIndex, List<byte[]> dataList) {
        this.curIndex = curIndex;
        this.dataList = dataList;
    }

    public int getCurIndex() {
        return curIndex;
    }

    public void setCurIndex(int curIndex) {
        this.curIndex = curIndex;
    }

    public List<byte[]> getDataList() {
        return dataList;
    }

    public void setDataList(List<byte[]> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        // The byte arrays print through Object.toString, so the output shows array identities, not
        // their bytes.
        return "TextData{" +
                "curIndex=" + curIndex +
                ", dataList=" + dataList +
                '}';
    }
}
