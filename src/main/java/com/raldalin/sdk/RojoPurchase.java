/*
 * Holds the details of one purchase: amount, product tier, user, unique ID, item code and extra
 * key/value parameters, all in a single shared object returned by instance(). Callers fill it
 * through setter-style methods and read it back through the getters. ProductType turns a country,
 * telco and price string into a Product tier. Because the same object is reused, values set for an
 * earlier purchase stay until they are overwritten.
 */
package com.raldalin.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RojoPurchase {

    /**
     * Created lazily by instance(); null until the first call.
     */
    static RojoPurchase INSTANCE = null;
    private double productamt;
    private Product product;
    private String username;
    private String uniqueID;
    private String itemcode;
    /**
     * Parallel lists: addParam appends to both, so index i in keyList pairs with index i in
     * valList.
     */
    List<String> keyList = new ArrayList<String>();
    List<String> valList = new ArrayList<String>();

    public enum Product {
        NONE, CHARGE1, CHARGE2, CHARGE3, CHARGE5, CHARGE8, CHARGE10, CHARGE15, CHARGE20, CHARGE30, CHARGE50, CHARGE100};

    /*RojoPurchase product types:
        100, 200, 500, 1000, 1500 (Maxis RM)
        100, 200, 500, 1000 (DiGi RM)
        500, 1000 (Celcom RM)*/

    //Allow singleton instance
        public static RojoPurchase instance() {
                // The first call creates the object and every later call returns it, so fields set
                // through one reference are seen through all.
                if(INSTANCE == null) {
                        INSTANCE = new RojoPurchase();
                }
                return INSTANCE;
    }

        public void Itemcode(String Itemcode){
            this.itemcode = Itemcode;
        }
        /**
         * The amount and the enum tier are stored separately; setting one does not change the
         * other.
         */
        public void Product(double ProductAmount){
            this.productamt = ProductAmount;
        }
        public void Product(Product product){
            this.product = product;
        }
        /**
         * Matching is case-insensitive on all three strings. The checks are independent ifs, but
         * the price strings in each branch are distinct, so at most one matches. Malaysian prices
         * map by telco, e.g. ("my", "Maxis", "1500") gives CHARGE15. pCountry must not be null,
         * since equalsIgnoreCase is called on it.
         */
        public void ProductType(String pCountry, String pTelco, String pProd) {
            Log.d("RaldaLin", "234 RojoPurchase->ProductType, country=" + pCountry + ", telco=" + pTelco + ", product=" + pProd);
            // Clearing product first means an unmatched combination leaves it null, e.g. ("MY",
            // "celcom", "200"), which getProduct then reports as NONE.
            this.product = null;
            if (pCountry.equalsIgnoreCase("MY")){
                if (pTelco.equalsIgnoreCase("maxis")) {
                    if (pProd.equalsIgnoreCase("100")) {
                        this.product = Product.CHARGE1;
                    }
                    if (pProd.equalsIgnoreCase("200")) {
                        this.product = Product.CHARGE2;
                    }
                    if (pProd.equalsIgnoreCase("500")) {
                        this.product = Product.CHARGE5;
                    }
                    if (pProd.equalsIgnoreCase("1000")) {
                        this.product = Product.CHARGE10;
                    }
                    if (pProd.equalsIgnoreCase("1500")) {
                        this.product = Product.CHARGE15;
                    }
                }
                if (pTelco.equalsIgnoreCase("digi")) {
                    if (pProd.equalsIgnoreCase("100")) {
                        this.product = Product.CHARGE1;
                    }
                    if (pProd.equalsIgnoreCase("200")) {
                        this.product = Product.CHARGE2;
                    }
                    if (pProd.equalsIgnoreCase("500")) {
                        this.product = Product.CHARGE5;
                    }
                    if (pProd.equalsIgnoreCase("1000")) {
                        this.product = Product.CHARGE10;
                    }
                }
                if (pTelco.equalsIgnoreCase("celcom")) {
                    if (pProd.equalsIgnoreCase("500")) {
                        this.product = Product.CHARGE5;
                    }
                    if (pProd.equalsIgnoreCase("1000")) {
                        this.product = Product.CHARGE10;
                    }
                }
            }
            // Only the price decides the tier here; pTelco is not read in this branch, e.g. ("IN",
            // any telco, "2000") gives CHARGE2.
            if(pCountry.equalsIgnoreCase("IN")){
                if (pProd.equalsIgnoreCase("1000")) {
                    this.product = Product.CHARGE1;
                }
                if (pProd.equalsIgnoreCase("2000")) {
                    this.product = Product.CHARGE2;
                }
                if (pProd.equalsIgnoreCase("3000")) {
                    this.product = Product.CHARGE3;
                }
                if (pProd.equalsIgnoreCase("5000")) {
                    this.product = Product.CHARGE5;
                }
                if (pProd.equalsIgnoreCase("8000")) {
                    this.product = Product.CHARGE8;
                }
                if (pProd.equalsIgnoreCase("10000")) {
                    this.product = Product.CHARGE10;
                }
                if (pProd.equalsIgnoreCase("15000")) {
                    this.product = Product.CHARGE15;
                }
                if (pProd.equalsIgnoreCase("30000")) {
                    this.product = Product.CHARGE30;
                }
                if (pProd.equalsIgnoreCase("50000")) {
                    this.product = Product.CHARGE50;
                }
                if (pProd.equalsIgnoreCase("100000")) {
                    this.product = Product.CHARGE100;
                }
            }
            Log.d("RaldaLin", "234 RojoPurchase->ProductType,this.product=" + this.product);
        }
        public void UniqueID(String UID){
            this.uniqueID = UID;
        }
        public void Username(String name){
            this.username = name;
        }
        /**
         * Duplicate keys are kept; each call adds a new pair at the end.
         */
        public void addParam(String key, String val){
            keyList.add(key);
            valList.add(val);
        }
        public String getItemcode(){
            return itemcode;
        }
        public String getParamKey(int pos){
            // Any index at or past the end returns the text "-1" instead of throwing; a negative
            // index still throws IndexOutOfBoundsException.
            if(pos>=keyList.size()) return "-1";
            return keyList.get(pos);
        }
        public String getParamVal(int pos){
            if(pos>=valList.size()) return "-1";
            return valList.get(pos);
        }
        public double getProductAmt(){
            return productamt;
        }
        public Product getProduct(){
            // A null product, whether never set or cleared by an unmatched ProductType, is
            // reported as NONE so callers never receive null here.
            if(product==null) return Product.NONE;
            return product;
        }
        public String getUniqueID(){
            return uniqueID;
        }
        public String getUsername(){
            return username;
        }
}
