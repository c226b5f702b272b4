/*
 * Plain data holder for one user record: each private field has a getter and setter that store or
 * return the value unchanged, with no checks, derived values or links between fields. Field and
 * accessor names keep their snake_case form, such as getAccount_id, so renaming a field or
 * accessor changes the names other code sees. Identifiers mix types: id, account_id and code are
 * strings, while country_id, state_id, city_id and native_id are ints.
 */
package com.calnotix.audiorecord.bean;

public class UserInfo {

    /**
     * String identifiers must be compared with equals rather than ==, and they are null until set.
     */
    private String account_id;
    private String code;
    private String name;
    private String birthday;
    /**
     * Int fields such as gender stay 0 until set, so an unset value cannot be told apart from a
     * stored 0.
     */
    private int gender;
    private String idcard_no;
    private String idcard_img;
    private int country_id;
    private int state_id;
    private int city_id;
    private int owner;
    private String bank;
    private String bank_card_no;
    private String contact_info;
    private String pic;
    private int native_id;
    private int status;
    private String origin;
    /**
     * Timestamps are kept as raw strings; nothing here parses or checks their format.
     */
    private String updated_at;
    private String created_at;
    private String id;

    /**
     * Setters accept null for string fields and store it as given.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getGender() {
        return gender;
    }

    public void setIdcard_no(String idcard_no) {
        this.idcard_no = idcard_no;
    }

    public String getIdcard_no() {
        return idcard_no;
    }

    public void setIdcard_img(String idcard_img) {
        this.idcard_img = idcard_img;
    }

    public String getIdcard_img() {
        return idcard_img;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setState_id(int state_id) {
        this.state_id = state_id;
    }

    public int getState_id() {
        return state_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setOwner(int owner) {
        this.owner = owner;
    }

    public int getOwner() {
        return owner;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBank() {
        return bank;
    }

    public void setBank_card_no(String bank_card_no) {
        this.bank_card_no = bank_card_no;
    }

    public String getBank_card_no() {
        return bank_card_no;
    }

    public void setContact_info(String contact_info) {
        this.contact_info = contact_info;
    }

    public String getContact_info() {
        return contact_info;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setNative_id(int native_id) {
        this.native_id = native_id;
    }

    public int getNative_id() {
        return native_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getOrigin() {
        return origin;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
