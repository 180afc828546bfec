/*
 * Plain greenDAO entity with a no-argument constructor and an all-fields constructor, each field
 * reached through a getter and setter.
 */
package com.dravavex.smartcharger.dao.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 自定义图片：CROP_IMAGE表的一行。
 * imageUrl是裁剪后88x48 PNG的文件路径，imageData是同一图片每像素1位的528字节。
 */
@Entity
public class CropImage {
    /**
     * Leave id null on a new object; the database assigns it on insert.
     */
    @Id(autoincrement = true)
    private Long id;
    private String imageUrl;
    private byte[] imageData;

    public CropImage(Long id, String imageUrl, byte[] imageData) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageData = imageData;
    }

    public CropImage() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it change this object.
     */
    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
