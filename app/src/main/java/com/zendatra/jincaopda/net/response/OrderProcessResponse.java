/*
 * Response whose data is a list of process steps, each with status text and a creation time.
 */
package com.zendatra.jincaopda.net.response;

import java.util.List;

public class OrderProcessResponse extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String orderStatusCN;
        /**
         * createTime here is a String, so it is shown as sent, with no number-to-date conversion.
         */
        private String createTime;

        public String getOrderStatusCN() {
            return orderStatusCN;
        }

        public void setOrderStatusCN(String orderStatusCN) {
            this.orderStatusCN = orderStatusCN;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
