/*
 * Bean for one purchasable product option: product id, display name, price and a recommend flag,
 * each behind a plain getter and setter.
 */
package com.torvovo.gps.model.response;

public class ResPayment {
    private String pro_id;
    private String name;
    /**
     * Price is kept as a string, so no arithmetic or rounding happens in this class.
     */
    private String price;
    private boolean recommend;

    public String getPro_id() {
        return pro_id;
    }

    public void setPro_id(String pro_id) {
        this.pro_id = pro_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(boolean recommend) {
        this.recommend = recommend;
    }
}
