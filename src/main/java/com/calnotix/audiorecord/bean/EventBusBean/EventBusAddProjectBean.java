/*
 * Declares an empty class, so an instance holds nothing but its type.
 */
package com.calnotix.audiorecord.bean.EventBusBean;

public class EventBusAddProjectBean {
}
