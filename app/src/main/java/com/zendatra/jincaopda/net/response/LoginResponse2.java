/*
 * Login response whose data carries the session token, admin name, role code and display text,
 * access, device, login time text, area number and city. DataBean is Serializable so it can go
 * into an Intent extra. CheckAchievementActivity reads it back with getSerializableExtra under the
 * key loginResponse.
 */
package com.zendatra.jincaopda.net.response;

import java.io.Serializable;

public class LoginResponse2 extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Every field is a String, which is itself Serializable, so the whole bean can be written into
     * a Bundle as it is.
     */
    public static class DataBean implements Serializable {
        private String token;
        private String adminName;
        private String role;
        private String roleCN;
        private String access;
        private String device;
        private String loginTimeStr;
        private String areaNo;
        private String city;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getAdminName() {
            return adminName;
        }

        public void setAdminName(String adminName) {
            this.adminName = adminName;
        }

        public String getRole() {
            return role;
        }

        public void setRole(String role) {
            this.role = role;
        }

        public String getRoleCN() {
            return roleCN;
        }

        public void setRoleCN(String roleCN) {
            this.roleCN = roleCN;
        }

        public String getAccess() {
            return access;
        }

        public void setAccess(String access) {
            this.access = access;
        }

        public String getDevice() {
            return device;
        }

        public void setDevice(String device) {
            this.device = device;
        }

        public String getLoginTimeStr() {
            return loginTimeStr;
        }

        public void setLoginTimeStr(String loginTimeStr) {
            this.loginTimeStr = loginTimeStr;
        }

        public String getAreaNo() {
            return areaNo;
        }

        public void setAreaNo(String areaNo) {
            this.areaNo = areaNo;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }
    }
}
