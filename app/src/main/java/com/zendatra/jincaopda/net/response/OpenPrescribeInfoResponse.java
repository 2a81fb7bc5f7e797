/*
 * Maps a JSON reply onto Java objects when Gson reads it. The top-level object holds one DataBean
 * under "data", and DataBean holds integer counters, a status code, an untyped otherData value and
 * a rows list of RowsBean records. Gson fills fields by name through reflection, so each Java
 * field name, or its @SerializedName value, must match the JSON key exactly. Every getter returns
 * the stored field and every setter overwrites it, with no calculation anywhere. A key missing
 * from the JSON leaves its field at the Java default of 0, 0.0 or null.
 */
package com.zendatra.jincaopda.net.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Adds a single data payload to whatever BaseResponse declares. Gson fills the inherited fields
 * and data from the same JSON object.
 */
public class OpenPrescribeInfoResponse extends BaseResponse {

    /**
     * Read from the top-level "data" key. It stays null when the key is absent or is JSON null, so
     * callers must check it before reaching rows.
     */
    private DataBean data;

    /**
     * Returns the held reference itself, not a copy, so edits made through the returned DataBean
     * change this response.
     */
    public DataBean getData() {
        return data;
    }

    /**
     * Gson writes the field directly and does not call this setter, so logic added here will not
     * run during parsing.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds the contents of "data": three int counters, an int status, an untyped otherData value
     * and the row list.
     */
    public static class DataBean {

        /**
         * The int counters reject JSON values that do not fit an int. A value of 3000000000 or 2.5
         * makes Gson throw, while a quoted "20" is parsed to 20.
         */
        private int start;
        private int limit;
        /**
         * Nothing here ties total to rows.size(). The two come from separate keys and can differ,
         * for instance a total of 57 alongside 20 rows.
         */
        private int total;
        /**
         * Binds the JSON key "status" to statusX. The Java field can be renamed freely, but
         * changing this string breaks the mapping.
         */
        @SerializedName("status")
        private int statusX;
        /**
         * Typed as Object, so Gson picks the runtime type from the JSON. A number arrives as
         * Double, text as String, an object as a Map and an array as a List.
         */
        private Object otherData;
        /**
         * Null when "rows" is missing or null, and an empty list when the JSON sends []. Code that
         * loops over it needs the null check.
         */
        private List<RowsBean> rows;

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getStatusX() {
            return statusX;
        }

        public void setStatusX(int statusX) {
            this.statusX = statusX;
        }

        public Object getOtherData() {
            return otherData;
        }

        public void setOtherData(Object otherData) {
            this.otherData = otherData;
        }

        /**
         * Returns the stored list itself, so adding or removing items through it changes this
         * bean's rows.
         */
        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * One entry of the rows array. It has only the implicit no-argument constructor, so Gson
         * creates it that way and then sets each field whose key is present.
         */
        public static class RowsBean {

            /**
             * String fields also accept JSON numbers and booleans: a bare 12 is stored as "12" and
             * true as "true".
             */
            private String areaNo;
            private String prescriptionNo;
            private String city;
            /**
             * The numeric fields read 0 both when the server sends 0 and when it omits the key or
             * sends null. The value alone cannot tell those cases apart.
             */
            private int prescriptionTotal;
            private int paymentTotal;
            private int waitPayTotal;
            private int waitTransferTotal;
            private int waitAuditTotal;
            private int rejectTotal;
            /**
             * Unlike the neighbouring int totals, inquiryTotal is a double and keeps a fractional
             * value such as 3.5 instead of failing on it.
             */
            private double inquiryTotal;
            private int auditedTotal;
            /**
             * The amounts are binary doubles taken as sent, and none is derived from another here.
             * Sums built from them carry binary drift: 0.1 + 0.2 gives 0.30000000000000004.
             */
            private double paymentAmount;
            private double prescriptionPriceTotal;
            private double decoctPriceTotal;
            private double distributePriceTotal;
            private double urgentPriceTotal;
            private double dueAmtTotal;
            private double voucherMoneyTotal;
            private double discountTotal;
            private double realAmtTotal;
            private double averagePriceTotal;
            private String doctorPhone;
            private String doctorName;
            /**
             * doctorNo alone among the doctor fields is untyped, so its runtime type follows the
             * JSON value in the same way as otherData.
             */
            private Object doctorNo;
            private String inviterName;
            private String memberPhone;
            private String memberName;
            /**
             * prescriptionTime keeps the raw JSON integer with no conversion. A fractional value
             * makes Gson throw, and a missing key leaves 0.
             */
            private long prescriptionTime;
            private double prescriptionPrice;
            /**
             * The row-level "status" is a String, while DataBean's "status" is an int, so the same
             * key name maps to different types at each level.
             */
            @SerializedName("status")
            private String statusX;
            private String orderNo;
            /**
             * orderState and orderStateCN are separate fields read from separate keys. Nothing
             * keeps the second in step with the first, so code that sets one must set the other
             * itself.
             */
            private String orderState;
            private String orderStateCN;
            private long createTime;
            private String memberSex;
            private String receiveAddress;
            /**
             * isUrgent is a String, so a JSON true becomes "true". Tests on it are string
             * comparisons, not boolean checks.
             */
            private String isUrgent;
            private double urgentPrice;
            private String decoctMedicine;
            private double decoctPrice;
            private double distributePrice;
            private double dueAmt;
            private double realAmt;
            /**
             * handleType and handleTypeCN, like the order-state pair, are read separately and are
             * not cross-checked.
             */
            private String handleType;
            private String handleTypeCN;
            /**
             * dose and treatmentNum are plain ints and follow the same integer-only parsing rule
             * as the counters.
             */
            private int dose;
            private int treatmentNum;
            private double supplementTotal;
            private double realPayTotal;
            /**
             * payTime is text, while prescriptionTime and createTime are longs. Code that formats
             * times from one row handles both representations.
             */
            private String payTime;
            /**
             * voucherType and doctorRole are untyped. A numeric value arrives as Double, so
             * casting it to Integer or Long throws ClassCastException.
             */
            private Object voucherType;
            private Object doctorRole;

            public String getHandleTypeCN() {
                return handleTypeCN;
            }

            public void setHandleTypeCN(String handleTypeCN) {
                this.handleTypeCN = handleTypeCN;
            }

            public String getAreaNo() {
                return areaNo;
            }

            public void setAreaNo(String areaNo) {
                this.areaNo = areaNo;
            }

            public String getPrescriptionNo() {
                return prescriptionNo;
            }

            public void setPrescriptionNo(String prescriptionNo) {
                this.prescriptionNo = prescriptionNo;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public int getPrescriptionTotal() {
                return prescriptionTotal;
            }

            public void setPrescriptionTotal(int prescriptionTotal) {
                this.prescriptionTotal = prescriptionTotal;
            }

            public int getPaymentTotal() {
                return paymentTotal;
            }

            public void setPaymentTotal(int paymentTotal) {
                this.paymentTotal = paymentTotal;
            }

            public int getWaitPayTotal() {
                return waitPayTotal;
            }

            public void setWaitPayTotal(int waitPayTotal) {
                this.waitPayTotal = waitPayTotal;
            }

            public int getWaitTransferTotal() {
                return waitTransferTotal;
            }

            public void setWaitTransferTotal(int waitTransferTotal) {
                this.waitTransferTotal = waitTransferTotal;
            }

            public int getWaitAuditTotal() {
                return waitAuditTotal;
            }

            public void setWaitAuditTotal(int waitAuditTotal) {
                this.waitAuditTotal = waitAuditTotal;
            }

            public int getRejectTotal() {
                return rejectTotal;
            }

            public void setRejectTotal(int rejectTotal) {
                this.rejectTotal = rejectTotal;
            }

            public double getInquiryTotal() {
                return inquiryTotal;
            }

            public void setInquiryTotal(double inquiryTotal) {
                this.inquiryTotal = inquiryTotal;
            }

            public int getAuditedTotal() {
                return auditedTotal;
            }

            public void setAuditedTotal(int auditedTotal) {
                this.auditedTotal = auditedTotal;
            }

            public double getPaymentAmount() {
                return paymentAmount;
            }

            public void setPaymentAmount(double paymentAmount) {
                this.paymentAmount = paymentAmount;
            }

            public double getPrescriptionPriceTotal() {
                return prescriptionPriceTotal;
            }

            public void setPrescriptionPriceTotal(double prescriptionPriceTotal) {
                this.prescriptionPriceTotal = prescriptionPriceTotal;
            }

            public double getDecoctPriceTotal() {
                return decoctPriceTotal;
            }

            public void setDecoctPriceTotal(double decoctPriceTotal) {
                this.decoctPriceTotal = decoctPriceTotal;
            }

            public double getDistributePriceTotal() {
                return distributePriceTotal;
            }

            public void setDistributePriceTotal(double distributePriceTotal) {
                this.distributePriceTotal = distributePriceTotal;
            }

            public double getUrgentPriceTotal() {
                return urgentPriceTotal;
            }

            public void setUrgentPriceTotal(double urgentPriceTotal) {
                this.urgentPriceTotal = urgentPriceTotal;
            }

            public double getDueAmtTotal() {
                return dueAmtTotal;
            }

            public void setDueAmtTotal(double dueAmtTotal) {
                this.dueAmtTotal = dueAmtTotal;
            }

            public double getVoucherMoneyTotal() {
                return voucherMoneyTotal;
            }

            public void setVoucherMoneyTotal(double voucherMoneyTotal) {
                this.voucherMoneyTotal = voucherMoneyTotal;
            }

            public double getDiscountTotal() {
                return discountTotal;
            }

            public void setDiscountTotal(double discountTotal) {
                this.discountTotal = discountTotal;
            }

            public double getRealAmtTotal() {
                return realAmtTotal;
            }

            public void setRealAmtTotal(double realAmtTotal) {
                this.realAmtTotal = realAmtTotal;
            }

            public double getAveragePriceTotal() {
                return averagePriceTotal;
            }

            public void setAveragePriceTotal(double averagePriceTotal) {
                this.averagePriceTotal = averagePriceTotal;
            }

            public String getDoctorPhone() {
                return doctorPhone;
            }

            public void setDoctorPhone(String doctorPhone) {
                this.doctorPhone = doctorPhone;
            }

            public String getDoctorName() {
                return doctorName;
            }

            public void setDoctorName(String doctorName) {
                this.doctorName = doctorName;
            }

            public Object getDoctorNo() {
                return doctorNo;
            }

            public void setDoctorNo(Object doctorNo) {
                this.doctorNo = doctorNo;
            }

            public String getInviterName() {
                return inviterName;
            }

            public void setInviterName(String inviterName) {
                this.inviterName = inviterName;
            }

            public String getMemberPhone() {
                return memberPhone;
            }

            public void setMemberPhone(String memberPhone) {
                this.memberPhone = memberPhone;
            }

            public String getMemberName() {
                return memberName;
            }

            public void setMemberName(String memberName) {
                this.memberName = memberName;
            }

            /**
             * Returns 0 when the JSON omitted prescriptionTime, so a 0 here can mean the key was
             * absent.
             */
            public long getPrescriptionTime() {
                return prescriptionTime;
            }

            public void setPrescriptionTime(long prescriptionTime) {
                this.prescriptionTime = prescriptionTime;
            }

            public double getPrescriptionPrice() {
                return prescriptionPrice;
            }

            public void setPrescriptionPrice(double prescriptionPrice) {
                this.prescriptionPrice = prescriptionPrice;
            }

            /**
             * Returns the row's own status string, which may be null. It is separate from
             * DataBean.getStatusX(), which is an int.
             */
            public String getStatusX() {
                return statusX;
            }

            public void setStatusX(String statusX) {
                this.statusX = statusX;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public String getOrderState() {
                return orderState;
            }

            public void setOrderState(String orderState) {
                this.orderState = orderState;
            }

            public String getOrderStateCN() {
                return orderStateCN;
            }

            public void setOrderStateCN(String orderStateCN) {
                this.orderStateCN = orderStateCN;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public String getMemberSex() {
                return memberSex;
            }

            public void setMemberSex(String memberSex) {
                this.memberSex = memberSex;
            }

            public String getReceiveAddress() {
                return receiveAddress;
            }

            public void setReceiveAddress(String receiveAddress) {
                this.receiveAddress = receiveAddress;
            }

            public String getIsUrgent() {
                return isUrgent;
            }

            public void setIsUrgent(String isUrgent) {
                this.isUrgent = isUrgent;
            }

            public double getUrgentPrice() {
                return urgentPrice;
            }

            public void setUrgentPrice(double urgentPrice) {
                this.urgentPrice = urgentPrice;
            }

            public String getDecoctMedicine() {
                return decoctMedicine;
            }

            public void setDecoctMedicine(String decoctMedicine) {
                this.decoctMedicine = decoctMedicine;
            }

            public double getDecoctPrice() {
                return decoctPrice;
            }

            public void setDecoctPrice(double decoctPrice) {
                this.decoctPrice = decoctPrice;
            }

            public double getDistributePrice() {
                return distributePrice;
            }

            public void setDistributePrice(double distributePrice) {
                this.distributePrice = distributePrice;
            }

            public double getDueAmt() {
                return dueAmt;
            }

            public void setDueAmt(double dueAmt) {
                this.dueAmt = dueAmt;
            }

            public double getRealAmt() {
                return realAmt;
            }

            public void setRealAmt(double realAmt) {
                this.realAmt = realAmt;
            }

            public String getHandleType() {
                return handleType;
            }

            public void setHandleType(String handleType) {
                this.handleType = handleType;
            }

            public int getDose() {
                return dose;
            }

            public void setDose(int dose) {
                this.dose = dose;
            }

            public int getTreatmentNum() {
                return treatmentNum;
            }

            public void setTreatmentNum(int treatmentNum) {
                this.treatmentNum = treatmentNum;
            }

            public double getSupplementTotal() {
                return supplementTotal;
            }

            public void setSupplementTotal(double supplementTotal) {
                this.supplementTotal = supplementTotal;
            }

            public double getRealPayTotal() {
                return realPayTotal;
            }

            public void setRealPayTotal(double realPayTotal) {
                this.realPayTotal = realPayTotal;
            }

            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }

            public Object getVoucherType() {
                return voucherType;
            }

            public void setVoucherType(Object voucherType) {
                this.voucherType = voucherType;
            }

            public Object getDoctorRole() {
                return doctorRole;
            }

            public void setDoctorRole(Object doctorRole) {
                this.doctorRole = doctorRole;
            }
        }
    }
}
