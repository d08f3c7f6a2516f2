/*
 * Carries the outcome of a purchase: a public Status and message that callers read directly, plus
 * amount, currency, country, telco, reference and verification code held privately behind getter
 * and setter pairs.
 */
package com.raldalin.sdk;

//result class for success purchases and error messages
public class RojoResult {
    public enum Status { Pending, Success, Fail }
    /**
     * Starts as null, since nothing in the class assigns it.
     */
    public Status Status;
    public String StatusMessage;
    private String refID;
    private String mVerifyCode;
    /**
     * Stays 0.0 until setAmount is called.
     */
    private double amount;
    private String currency;
    private String currencycode;
    private String country;
    private String telco;

    public double getAmount(){
        return amount;
    }
    public String getCountry(){
        return country;
    }
    public String getCurrency(){
        return currency;
    }
    public String getCurrencyCode(){
        return currencycode;
    }
    public String getRefID(){
        return refID;
    }
    public String getTelco(){
        return telco;
    }
    public String getmVerifyCode(){
        return mVerifyCode;
    }

    public void setAmount(double amt){
        amount = amt;
    }
    public void setCountry(String ctry){
        country = ctry;
    }
    public void setCurrency(String transcy){
        currency = transcy;
    }
    public void setCurrencyCode(String code){
        currencycode = code;
    }
    public void setRefID(String ref){
        refID = ref;
    }
    public void setTelco(String telcotype){
        telco = telcotype;
    }
    public void setmVerifyCode(String code){
        mVerifyCode = code;
    }
}
