/*
 * Response nested as data, then rows, one row per city with its area number and four doctor
 * counts. Gson fills rows from JSON. The five-argument constructor also lets app code build rows
 * directly, for example for a totals line.
 */
package com.zendatra.jincaopda.net.response;

import java.util.List;

public class DoctorRegisterResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<RowsBean> rows;

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        public static class RowsBean {
            private String areaNo;
            private String city;
            /**
             * The four counts are plain ints, so a missing JSON key reads as 0 rather than null.
             */
            private int registerDoctor;
            private int initDoctor;
            private int refuseDoctor;
            private int authenticationDoctor;

            /**
             * Declaring this constructor removes the no-argument one, so Gson creates instances
             * without calling any constructor and takes values only from the JSON. areaNo is not a
             * parameter, so rows made here keep it null until setAreaNo is called.
             */
            public RowsBean(String city, int registerDoctor, int initDoctor, int refuseDoctor, int authenticationDoctor) {
                this.city = city;
                this.registerDoctor = registerDoctor;
                this.initDoctor = initDoctor;
                this.refuseDoctor = refuseDoctor;
                this.authenticationDoctor = authenticationDoctor;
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

            public int getRegisterDoctor() {
                return registerDoctor;
            }

            public void setRegisterDoctor(int registerDoctor) {
                this.registerDoctor = registerDoctor;
            }

            public int getInitDoctor() {
                return initDoctor;
            }

            public void setInitDoctor(int initDoctor) {
                this.initDoctor = initDoctor;
            }

            public int getRefuseDoctor() {
                return refuseDoctor;
            }

            public void setRefuseDoctor(int refuseDoctor) {
                this.refuseDoctor = refuseDoctor;
            }

            public int getAuthenticationDoctor() {
                return authenticationDoctor;
            }

            public void setAuthenticationDoctor(int authenticationDoctor) {
                this.authenticationDoctor = authenticationDoctor;
            }
        }
    }
}
