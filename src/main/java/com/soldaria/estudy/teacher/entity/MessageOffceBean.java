/*
 * Maps the office notice list reply: request status, login status and a list of notice entries
 * whose field names match the JSON keys. OffceMessageAdapter reads sReadSign, notice_receipt and
 * receipt_date to style each row. The two setters are the only way to change an entry after
 * parsing.
 */
package com.soldaria.estudy.teacher.entity;

import java.util.List;

/**
 * 办公通知列表的返回（Gson）
 */
public class MessageOffceBean {
    private String requestStatus;
    private String loginStatu;
    private List<RequestBodyBean> requestBody;

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getLoginStatu() {
        return loginStatu;
    }

    public List<RequestBodyBean> getRequestBody() {
        return requestBody;
    }

    public static class RequestBodyBean {
        private String id;
        /**
         * OffceMessageAdapter treats "0" as unread and every other value as read.
         */
        private String sReadSign;
        private String notice_id;
        private String notice_title;
        private String notice_content;
        private String notice_editor;
        private String notice_date;
        /**
         * "1" marks a notice that asks for a receipt.
         */
        private String notice_receipt;
        /**
         * The adapter treats an empty or null value as not yet receipted.
         */
        private String receipt_date;
        private String notice_file;
        private String notice_fileName;

        public String getId() {
            return id;
        }

        public String getSReadSign() {
            return sReadSign;
        }

        public void setSReadSign(String sReadSign) {
            this.sReadSign = sReadSign;
        }

        public String getNotice_id() {
            return notice_id;
        }

        public String getNotice_title() {
            return notice_title;
        }

        public String getNotice_content() {
            return notice_content;
        }

        public String getNotice_editor() {
            return notice_editor;
        }

        public String getNotice_date() {
            return notice_date;
        }

        public String getNotice_receipt() {
            return notice_receipt;
        }

        public String getReceipt_date() {
            return receipt_date;
        }

        public void setReceipt_date(String receipt_date) {
            this.receipt_date = receipt_date;
        }

        public String getNotice_file() {
            return notice_file;
        }

        public String getNotice_fileName() {
            return notice_fileName;
        }
    }
}
