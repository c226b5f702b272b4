package com.calnotix.audiorecord.bean;

/**
 * Data of the account check reply; no caller reads a field of it.
 */
public class CheckUserBean {
}
