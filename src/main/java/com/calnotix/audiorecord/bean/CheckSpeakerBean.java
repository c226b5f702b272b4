package com.calnotix.audiorecord.bean;

/**
 * Data of the CheckSpeakerCodeStatus reply; no caller reads a field of it.
 */
public class CheckSpeakerBean {
}
