/*
 * Response nested as data, then rows, where each row holds name, area, sex, inviter name, status
 * text and creation time. Gson maps JSON keys to these field names. A key absent from the JSON
 * leaves a String null and createTime 0.
 */
package com.zendatra.jincaopda.net.response;

import java.util.List;

public class DoctorRegisterInfoResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * rows stays null, not empty, when the JSON has no rows key, so check it before iterating.
         */
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {
            private String name;
            private String area;
            private String inviterName;
            private String statusCN;
            /**
             * createTime arrives as a number, not formatted text, so turning it into a date is up
             * to whoever displays it.
             */
            private long createTime;
            private String sex;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getArea() {
                return area;
            }

            public void setArea(String area) {
                this.area = area;
            }

            public String getInviterName() {
                return inviterName;
            }

            public void setInviterName(String inviterName) {
                this.inviterName = inviterName;
            }

            public String getStatusCN() {
                return statusCN;
            }

            public void setStatusCN(String statusCN) {
                this.statusCN = statusCN;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getSex() {
                return sex;
            }

            public void setSex(String sex) {
                this.sex = sex;
            }
        }
    }
}
