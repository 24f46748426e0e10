/*
 * Holds the status strings of a JSON reply and a single body object carrying an image path; the
 * fields keep the JSON key names and are read only through getters.
 */
package com.soldaria.estudy.teacher.entity;

/**
 * 回执附件详情的返回（Gson）
 */
public class ClassRecepitMsgBean {
    private String requestStatus;
    private String loginStatu;
    private RequestBodyBean requestBody;

    public String getRequestStatus() {
        return requestStatus;
    }

    public String getLoginStatu() {
        return loginStatu;
    }

    public RequestBodyBean getRequestBody() {
        return requestBody;
    }

    public static class RequestBodyBean {
        private String imgPath;

        public String getImgPath() {
            return imgPath;
        }
    }
}
