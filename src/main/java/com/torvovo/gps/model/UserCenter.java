/*
 * Value holder for one user-center row: int fields for ItemName, imgJiesou, Jiesuo_name and
 * imgVip, plus a VIP flag and a VIP expiry held as a String.
 */
package com.torvovo.gps.model;

public class UserCenter {
    private int ItemName;
    private boolean isvip;
    private int imgJiesou;
    private int Jiesuo_name;
    private String Vip_expired_at;
    private int imgVip;
    /**
     * The no-argument form leaves every int at 0, isvip false and Vip_expired_at null.
     */
    public UserCenter(){}
    /**
     * The four-argument form sets only the fields it takes. imgVip stays 0 and Vip_expired_at
     * stays null until their setters run.
     */
    public UserCenter(int ItemName,boolean isvip,int imgJiesou,int Jiesuo_name){
        this.setItemName(ItemName);
        this.setIsvip(isvip);
        this.setImgJiesou(imgJiesou);
        this.setJiesuo_name(Jiesuo_name);
    }

    public int getImgJiesou() {
        return imgJiesou;
    }

    public void setImgJiesou(int imgJiesou) {
        this.imgJiesou = imgJiesou;
    }

    public int getItemName() {
        return ItemName;
    }

    public void setItemName(int itemName) {
        ItemName = itemName;
    }

    public boolean getIsvip() {
        return isvip;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public int getJiesuo_name() {
        return Jiesuo_name;
    }

    public void setJiesuo_name(int jiesuo_name) {
        Jiesuo_name = jiesuo_name;
    }

    public int getImgVip() {
        return imgVip;
    }

    public void setImgVip(int imgVip) {
        this.imgVip = imgVip;
    }

    public String getVip_expired_at() {
        return Vip_expired_at;
    }

    public void setVip_expired_at(String vip_expired_at) {
        Vip_expired_at = vip_expired_at;
    }
}
