/*
 * Models a JSON reply as plain fields that Gson fills by reflection. The top-level object keeps
 * one data object, which carries four integer values and a list of row objects. Each row is a flat
 * set of strings, numbers and untyped values. Callers read the tree top down through getData, then
 * getRows, then each row's getters, and any level can be null when its key is absent. All three
 * classes implement Serializable, so a whole instance can pass through Java serialization.
 */
package com.zendatra.jincaopda.net.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Whatever fields BaseResponse declares are filled too, because Gson's reflective adapter walks
 * superclasses. Keys for both this class and BaseResponse are therefore read from the same JSON
 * object.
 */
public class AchievementInfoResponse extends BaseResponse implements Serializable {

    /**
     * Filled from the JSON key "data". It stays null when the key is missing or its value is null,
     * so callers of getData must handle null before reading rows.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Assigns the reference given, so a DataBean passed in is shared with the caller rather than
     * copied.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static, so it holds no hidden reference to an enclosing AchievementInfoResponse. Java
     * serialization of a non-static inner class would also have to write that outer instance.
     */
    public static class DataBean implements Serializable {

        /**
         * start, limit and total map to JSON keys of the same names, and each is 0 when its key is
         * absent. A fractional number such as 1.5 makes Gson throw JsonSyntaxException, because
         * int fields accept only whole values.
         */
        private int start;
        private int limit;
        private int total;

        /**
         * Reads the JSON key "status" into statusX. Without the annotation Gson would look for a
         * key named "statusX", find none, and leave the value at 0. Renaming this field is
         * harmless while the annotation stays.
         */
        @SerializedName("status")
        private int statusX;
        /**
         * Declared as int, so only a whole JSON number, or a quoted string Gson can parse as one,
         * fits here. An object or array under "otherData" makes parsing of the whole reply fail.
         */
        private int otherData;
        /**
         * Gson builds this as an ArrayList holding one RowsBean per array element, in array order.
         * An empty array gives an empty list, while a missing or null key leaves the field null,
         * so callers must check before iterating.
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

        public int getOtherData() {
            return otherData;
        }

        public void setOtherData(int otherData) {
            this.otherData = otherData;
        }

        /**
         * Returns the stored list itself, so any change a caller makes to it shows up in this
         * DataBean and in anything else holding the same list.
         */
        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * Static for the same reason as DataBean. It implements Serializable because each element
         * of rows is written when a DataBean is serialized, and a non-serializable element would
         * throw NotSerializableException.
         */
        public static class RowsBean implements Serializable{

            /**
             * String fields take JSON strings as they are, and the field stays null when the key
             * is missing. Gson also turns a JSON number or boolean under such a key into its text
             * form, so 12 becomes "12".
             */
            private String areaNo;
            /**
             * Fields typed Object take whatever JSON value arrives. Gson maps a string to String,
             * any number to Double, true or false to Boolean, an object to a Map and an array to a
             * List. A reply value of 12 therefore reads back as 12.0, so callers must check the
             * runtime type before casting.
             */
            private Object prescriptionNo;
            private String city;
            /**
             * Count fields such as this one are int, so a missing key reads as 0. That cannot be
             * told apart from a real zero in the reply.
             */
            private int prescriptionTotal;
            private int paymentTotal;
            private int waitPayTotal;
            private int waitTransferTotal;
            private int waitAuditTotal;
            private int rejectTotal;
            /**
             * Unlike the int counts around it, this one is a double, so it also accepts fractional
             * JSON values. A whole value such as 3 reads back as 3.0.
             */
            private double inquiryTotal;
            private int auditedTotal;
            /**
             * Amounts are plain doubles, and adding them carries binary rounding. For example, 0.1
             * + 0.2 gives 0.30000000000000004, so sums need rounding or formatting before they are
             * shown.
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
            private Object doctorPhone;
            private Object doctorName;
            private Object doctorNo;
            /**
             * inviterName, inviterPhone and inviterNo are typed String, while the doctor and
             * member fields beside them are Object. These three get Gson's string handling, and
             * the others get its untyped mapping.
             */
            private String inviterName;
            private Object memberPhone;
            private Object memberName;
            private Object prescriptionTime;
            private double prescriptionPrice;
            /**
             * Like DataBean's field, this reads the JSON key "status", but here as an untyped
             * Object, so a number arrives as a Double rather than an int. The two statusX fields
             * are separate values taken from different levels of the reply.
             */
            @SerializedName("status")
            private Object statusX;
            private Object orderNo;
            private Object orderState;
            /**
             * orderStateCN is a String while orderState beside it is Object. The two can therefore
             * hold different runtime types even when they come from the same row.
             */
            private String orderStateCN;
            private Object createTime;
            private Object memberSex;
            private Object receiveAddress;
            private Object isUrgent;
            private double urgentPrice;
            private Object decoctMedicine;
            private double decoctPrice;
            private double distributePrice;
            private double dueAmt;
            private double realAmt;
            private Object handleType;
            /**
             * dose and treatmentNum are int. A reply carrying a fractional value for either makes
             * Gson throw JsonSyntaxException for the whole response, not just this row.
             */
            private int dose;
            private int treatmentNum;
            private double supplementTotal;
            private double realPayTotal;
            private Object payTime;
            private Object voucherType;
            private Object doctorRole;
            private String role;
            private String inviterPhone;
            private String inviterNo;

            public String getAreaNo() {
                return areaNo;
            }

            public void setAreaNo(String areaNo) {
                this.areaNo = areaNo;
            }

            /**
             * Returns the raw value Gson stored. A caller must test it for null and for its type
             * (String, Double, Boolean, Map or List) before using it.
             */
            public Object getPrescriptionNo() {
                return prescriptionNo;
            }

            public void setPrescriptionNo(Object prescriptionNo) {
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

            public Object getDoctorPhone() {
                return doctorPhone;
            }

            public void setDoctorPhone(Object doctorPhone) {
                this.doctorPhone = doctorPhone;
            }

            public Object getDoctorName() {
                return doctorName;
            }

            public void setDoctorName(Object doctorName) {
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

            public Object getMemberPhone() {
                return memberPhone;
            }

            public void setMemberPhone(Object memberPhone) {
                this.memberPhone = memberPhone;
            }

            public Object getMemberName() {
                return memberName;
            }

            public void setMemberName(Object memberName) {
                this.memberName = memberName;
            }

            public Object getPrescriptionTime() {
                return prescriptionTime;
            }

            public void setPrescriptionTime(Object prescriptionTime) {
                this.prescriptionTime = prescriptionTime;
            }

            public double getPrescriptionPrice() {
                return prescriptionPrice;
            }

            public void setPrescriptionPrice(double prescriptionPrice) {
                this.prescriptionPrice = prescriptionPrice;
            }

            /**
             * Returns Object, not int as DataBean.getStatusX does. Comparing it with an int needs
             * an instanceof Number check first, since a numeric reply value is stored as Double.
             */
            public Object getStatusX() {
                return statusX;
            }

            public void setStatusX(Object statusX) {
                this.statusX = statusX;
            }

            public Object getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(Object orderNo) {
                this.orderNo = orderNo;
            }

            public Object getOrderState() {
                return orderState;
            }

            public void setOrderState(Object orderState) {
                this.orderState = orderState;
            }

            public String getOrderStateCN() {
                return orderStateCN;
            }

            public void setOrderStateCN(String orderStateCN) {
                this.orderStateCN = orderStateCN;
            }

            public Object getCreateTime() {
                return createTime;
            }

            public void setCreateTime(Object createTime) {
                this.createTime = createTime;
            }

            public Object getMemberSex() {
                return memberSex;
            }

            public void setMemberSex(Object memberSex) {
                this.memberSex = memberSex;
            }

            public Object getReceiveAddress() {
                return receiveAddress;
            }

            public void setReceiveAddress(Object receiveAddress) {
                this.receiveAddress = receiveAddress;
            }

            /**
             * Despite the "is" prefix this returns Object. A JSON true or false arrives as
             * Boolean, but a numeric or string flag arrives as Double or String, so casting
             * straight to Boolean can throw ClassCastException.
             */
            public Object getIsUrgent() {
                return isUrgent;
            }

            public void setIsUrgent(Object isUrgent) {
                this.isUrgent = isUrgent;
            }

            public double getUrgentPrice() {
                return urgentPrice;
            }

            public void setUrgentPrice(double urgentPrice) {
                this.urgentPrice = urgentPrice;
            }

            public Object getDecoctMedicine() {
                return decoctMedicine;
            }

            public void setDecoctMedicine(Object decoctMedicine) {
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

            public Object getHandleType() {
                return handleType;
            }

            public void setHandleType(Object handleType) {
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

            public Object getPayTime() {
                return payTime;
            }

            public void setPayTime(Object payTime) {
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

            /**
             * role is a String, separate from the Object-typed doctorRole. The two getters can
             * return values of different types for the same row.
             */
            public String getRole() {
                return role;
            }

            public void setRole(String role) {
                this.role = role;
            }

            public String getInviterPhone() {
                return inviterPhone;
            }

            public void setInviterPhone(String inviterPhone) {
                this.inviterPhone = inviterPhone;
            }

            public String getInviterNo() {
                return inviterNo;
            }

            /**
             * Setters only change this in-memory object. Gson ignores them when parsing, so any
             * check placed in a setter would not run for values read from JSON.
             */
            public void setInviterNo(String inviterNo) {
                this.inviterNo = inviterNo;
            }
        }
    }
}
