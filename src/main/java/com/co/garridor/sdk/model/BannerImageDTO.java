/*
 * Pairs an image URL with its id and expected checksum; ImageTask downloads getImage(), and
 * ImageDownloader deletes the file when its MD5 differs from getImgCheckSum().
 */
package com.co.garridor.sdk.model;

public class BannerImageDTO {

    private int imageId;
    private String image = "";
    private String imgCheckSum = "";

    public int getImageId() { return imageId; }
    public void setImageId(int imageId) { this.imageId = imageId; }

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }

    public String getImgCheckSum() { return imgCheckSum; }
    public void setImgCheckSum(String imgCheckSum) { this.imgCheckSum = imgCheckSum; }
}
