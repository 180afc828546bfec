/*
 * Plain greenDAO entity pairing a string with a byte array; two objects with equal text share one
 * primary key, so the table holds at most one row per text.
 */
package com.dravavex.smartcharger.dao.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 发送过的文字：TEXT_HISTORY表的一行，文字本身就是主键。
 */
@Entity
public class TextHistory {
    @Id
    private String text;
    private byte[] textData;

    public TextHistory(String text, byte[] textData) {
        this.text = text;
        this.textData = textData;
    }

    public TextHistory() {
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getTextData() {
        return textData;
    }

    public void setTextData(byte[] textData) {
        this.textData = textData;
    }
}
