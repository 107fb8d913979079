/*
 * Plain getters and setters over the bind server's reply: its code string and an Info whose
 * initUser names the camera's owner.
 */
package com.solrinor.bean;

/** The bind server's reply: {"code":"BINDED","info":{"initUser":"..."}}. */
public class SolrinorJsonBean {
    private String code;
    private Info info;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        /** The camera's owner. */
        private String initUser;

        public String getInitUser() {
            return initUser;
        }

        public void setInitUser(String initUser) {
            this.initUser = initUser;
        }
    }
}
