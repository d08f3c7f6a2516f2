/*
 * Carries the data for one payment request. The constructor fixes the app id, secret key, idn,
 * zone, role, currency count and extraparam1. The user id, currency name, product description,
 * game name, contact details, payout channel, order id and twprice are filled in later through
 * setters and stay null or 0 until then. Easy2PayChannel reads userId, currencyName and
 * currencyNum from it, so those must be set before a purchase is started.
 */
package com.seltalix.sdk;

import java.io.Serializable;

public class GamePayObj implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -5363290906977750627L;

    private String appId;
    private String secretKey;
    private int idn;
    private String zoneId;
    private String roleId;
    /**
     * This is the amount Easy2PayChannel reports to the callback when a charge succeeds.
     */
    private int currencyNum;
    private String extraparam1;
    /**
     * Stays 0 until setTwprice is called.
     */
    private int twprice;// 台湾商品id
    /**
     * Stays null until setUserId is called; Easy2PayChannel logs it and copies it into the
     * purchase intent.
     */
    private String userId;
    private String currencyName;
    private String productDesc;
    private String gameName;

    private String userName;// UserName
    private String contact;// mobile
    private String email;// email

    private String welreNexChannel;//PayOut Channel
    /**
     * Separate from the orderId argument of Easy2PayChannel.buyProduct, which does not read this
     * field.
     */
    private String orderId;

    public String getOrderId() {


        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Every field not passed here starts as null, or 0 for twprice.
     */
    public GamePayObj(String appId, String secretKey, int idn, String zoneId,
                      String roleId, int currencyNum, String extraparam1) {
        this.appId = appId;
        this.secretKey = secretKey;
        this.idn = idn;
        this.zoneId = zoneId;
        this.roleId = roleId;
        this.currencyNum = currencyNum;
        this.extraparam1 = extraparam1;
    }

    public int getTwprice() {
        return twprice;
    }

    public void setTwprice(int twprice) {
        this.twprice = twprice;
    }

    public String getAppId() {
        return appId;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getRoleId() {
        return roleId;
    }

    public int getIdn() {
        return idn;
    }

    public String getZoneId() {
        return zoneId;
    }

    public int getCurrencyNum() {
        return currencyNum;
    }

    public String getExtraparam1() {
        return extraparam1;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    /**
     * Sets all three contact fields at once, so a null argument clears the value already stored.
     */
    public void setUserInfo(String userName, String contact, String email) {
        this.userName = userName;
        this.contact = contact;
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public String getContact() {
        return contact;
    }

    public String getUserName() {
        return userName;
    }



    public String getWelreNexChannel() {
        return welreNexChannel;
    }

    public void setWelreNexChannel(String welreNexChannel) {
        this.welreNexChannel = welreNexChannel;
    }
}
