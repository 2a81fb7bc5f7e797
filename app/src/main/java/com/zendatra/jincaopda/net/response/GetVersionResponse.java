/*
 * Response for version info. Its data object holds a mandatory flag, version number, version name
 * and description text, all as strings.
 */
package com.zendatra.jincaopda.net.response;

public class GetVersionResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * isMandatory and versionNum are strings rather than boolean or int, so callers must
         * compare or parse the text themselves.
         */
        private String isMandatory;
        private String versionNum;
        private String versionName;
        private String versionContent;

        public String getIsMandatory() {
            return isMandatory;
        }

        public void setIsMandatory(String isMandatory) {
            this.isMandatory = isMandatory;
        }

        public String getVersionNum() {
            return versionNum;
        }

        public void setVersionNum(String versionNum) {
            this.versionNum = versionNum;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getVersionContent() {
            return versionContent;
        }

        public void setVersionContent(String versionContent) {
            this.versionContent = versionContent;
        }
    }
}
