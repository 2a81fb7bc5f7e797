/*
 * Response carrying ten order counts in one data object, each held as an Integer. Because the
 * types are boxed, a key missing from the JSON makes its getter return null, not 0. Assigning such
 * a value to an int throws NullPointerException, so check for null first.
 */
package com.zendatra.jincaopda.net.response;

public class OrderCountResponse extends BaseResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Field names must match the JSON keys exactly for Gson to fill them. Renaming one without
         * a SerializedName annotation leaves it null.
         */
        private Integer takeCount;
        private Integer checkCount;
        private Integer liquidCount;
        private Integer plasterCount;
        private Integer bolusCount;
        private Integer powderCount;
        private Integer wbolusCount;
        private Integer honeyCount;
        private Integer ebolusCount;
        private Integer hbolusCount;

        /**
         * Returns the boxed value as it is. null means the JSON had no takeCount or held null
         * there.
         */
        public Integer getTakeCount() {
            return takeCount;
        }

        public void setTakeCount(Integer takeCount) {
            this.takeCount = takeCount;
        }

        public Integer getCheckCount() {
            return checkCount;
        }

        public void setCheckCount(Integer checkCount) {
            this.checkCount = checkCount;
        }

        public Integer getLiquidCount() {
            return liquidCount;
        }

        public void setLiquidCount(Integer liquidCount) {
            this.liquidCount = liquidCount;
        }

        public Integer getPlasterCount() {
            return plasterCount;
        }

        public void setPlasterCount(Integer plasterCount) {
            this.plasterCount = plasterCount;
        }

        public Integer getBolusCount() {
            return bolusCount;
        }

        public void setBolusCount(Integer bolusCount) {
            this.bolusCount = bolusCount;
        }

        public Integer getPowderCount() {
            return powderCount;
        }

        public void setPowderCount(Integer powderCount) {
            this.powderCount = powderCount;
        }

        public Integer getWbolusCount() {
            return wbolusCount;
        }

        public void setWbolusCount(Integer wbolusCount) {
            this.wbolusCount = wbolusCount;
        }

        public Integer getHoneyCount() {
            return honeyCount;
        }

        public void setHoneyCount(Integer honeyCount) {
            this.honeyCount = honeyCount;
        }

        public Integer getEbolusCount() {
            return ebolusCount;
        }

        public void setEbolusCount(Integer ebolusCount) {
            this.ebolusCount = ebolusCount;
        }

        public Integer getHbolusCount() {
            return hbolusCount;
        }

        public void setHbolusCount(Integer hbolusCount) {
            this.hbolusCount = hbolusCount;
        }
    }
}
