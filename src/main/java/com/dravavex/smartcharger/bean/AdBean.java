/*
 * Holds plain data through getters and setters with no other logic and no validation, so each
 * field stays null, or 0 for the two int times, until its setter runs.
 */
package com.dravavex.smartcharger.bean;

import java.util.List;

public class AdBean {
   /**
    * The two time fields are ints, while click_num and access_num are Strings, so a caller must
    * parse those counts before doing any arithmetic with them.
    */
   private int about_add_time;
    private String company_name;
    private String explanation;
    private String tel;
    private String address;
    private String email;
    private String about_img;
    private String about_href;
    private int add_time;
    private String type;
    private String code_img;
    private String about_backgrounp_img;
    private String logo;
    /**
     * img and href are kept as separate string lists, and the class keeps no rule that their sizes
     * match.
     */
    private List<String> img;
    private List<String> href;
    private String position;
    private String click_num;
    private String access_num;
    private String app_name;
    private String app_ad_id;
    private String decives;
    private String businesses_name;

    /**
     * Each String accessor below passes the value straight through, so null and empty strings are
     * stored and returned unchanged.
     */
    public String getApp_ad_id() {
        return app_ad_id;
    }

    public void setApp_ad_id(String app_ad_id) {
        this.app_ad_id = app_ad_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getDecives() {
        return decives;
    }

    public void setDecives(String decives) {
        this.decives = decives;
    }

    public String getBusinesses_name() {
        return businesses_name;
    }

    public void setBusinesses_name(String businesses_name) {
        this.businesses_name = businesses_name;
    }

    /**
     * position is a String here, not an int, so it compares as text unless the caller parses it.
     */
    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getClick_num() {
        return click_num;
    }

    public void setClick_num(String click_num) {
        this.click_num = click_num;
    }

    public String getAccess_num() {
        return access_num;
    }

    public void setAccess_num(String access_num) {
        this.access_num = access_num;
    }



    public int  getAdd_time() {
        return add_time;
    }

    public void setAdd_time(int add_time) {
        this.add_time = add_time;
    }

    /**
     * Any int is accepted, including negative values, with no range check.
     */
    public void setAbout_add_time(int about_add_time) {
        this.about_add_time = about_add_time;
    }

    public int getAbout_add_time() {
        return about_add_time;
    }


    /**
     * company_name, tel, address and email are free-form Strings, and no format check is made on
     * any of them.
     */
    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getAbout_img() {
        return about_img;
    }

    public void setAbout_img(String about_img) {
        this.about_img = about_img;
    }

    public String getAbout_href() {
        return about_href;
    }

    public void setAbout_href(String about_href) {
        this.about_href = about_href;
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    public String getCode_img() {
        return code_img;
    }

    public void setCode_img(String code_img) {
        this.code_img = code_img;
    }

    public String getAbout_backgrounp_img() {
        return about_backgrounp_img;
    }

    public void setAbout_backgrounp_img(String about_backgrounp_img) {
        this.about_backgrounp_img = about_backgrounp_img;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returns the stored list itself, so changes a caller makes through it also change this bean.
     */
    public List<String>  getImg() {
        return img;
    }

    /**
     * Keeps the given reference as it is, so later changes to that list show here; null is
     * accepted.
     */
    public void setImg(List<String>  img) {
        this.img = img;
    }

    public List<String>  getHref() {
        return href;
    }

    public void setHref(List<String>  href) {
        this.href = href;
    }


}
