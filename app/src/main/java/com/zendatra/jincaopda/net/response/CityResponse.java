/*
 * Response whose data is a list of entries, each pairing an areaNo with a city name. Gson fills
 * the fields by name, and BaseResponse supplies the code and message that getNetData checks.
 */
package com.zendatra.jincaopda.net.response;

import java.util.List;

public class CityResponse extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String areaNo;
        private String city;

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
