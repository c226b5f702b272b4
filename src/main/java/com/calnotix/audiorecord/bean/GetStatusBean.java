package com.calnotix.audiorecord.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * GetStatus reply data: status[].datas[] holds the server state of each sentence.
 */
public class GetStatusBean {

    private List<StatusBean> status;

    public List<StatusBean> getStatus() {
        return status;
    }

    public static class StatusBean {

        /**
         * Null, not empty, when the reply has no datas key; check before iterating.
         */
        private ArrayList<GetStatusBeanListItem> datas;

        public ArrayList<GetStatusBeanListItem> getDatas() {
            return datas;
        }
    }
}
