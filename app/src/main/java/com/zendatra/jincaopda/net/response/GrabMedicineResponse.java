/*
 * Holds a list-shaped server reply on top of BaseResponse. Each entry is a flat record of one
 * prescription's handling details: identifiers, patient and doctor names, dose and treatment text,
 * status codes with their display strings, and several timing values. Both the outer class and the
 * entry are Serializable, and every entry field is a String, int, long or boolean. Several
 * accessor names differ from the fields they read, so callers must use the accessor names below
 * while the stored field names stay as declared.
 */
package com.zendatra.jincaopda.net.response;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets a whole reply pass through Java serialization, but only if the List
 * implementation held in data is itself serializable, as ArrayList is.
 */
public class GrabMedicineResponse extends BaseResponse implements Serializable {

    /**
     * Stays null when the reply has no data key, because a Gson parse leaves a missing field unset
     * rather than empty; callers should check before iterating.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Static nested so it can be created without an outer instance. Under Gson's default mapping
     * the field names, not the accessor names, decide which JSON keys fill it.
     */
    public static class DataBean implements Serializable {
        /**
         * Numeric time value; its text form is held separately in updateTimeStr. The accessors
         * pair crosswise by name: getUpdateTime returns the string and getUpadteTimes returns this
         * number.
         */
        private long updateTime;
        private String treatmentNum;
        private String isDecoct;
        private String isUrgent;
        private String oneHandleStep;
        private String decoctMedicineCN;
        private String memberName;
        private String specialHandle;
        private String prescriptionNo;
        private String prescriptionStatus;
        private String doctorName;
        private String handleType;
        private String updateTimeStr;
        private String oneHandleStepCN;
        private String dose;
        private String remark;
        private String treatment;
        private String treatmentPer;
        private String handleTypeCN;
        private String take;
        private int pictureNum;
        private long beforeTime;
        private long afterTime;
        /**
         * Gson's default mapping fills this field from a key named isBackColor, while its
         * accessors are isBackColor and setBackColor.
         */
        private boolean isBackColor;
        private long soakTime;
        private long boilTime;

        public String getDecoctMedicineCN() {
            return decoctMedicineCN;
        }

        public void setDecoctMedicineCN(String decoctMedicineCN) {
            this.decoctMedicineCN = decoctMedicineCN;
        }

        public String getOneHandleStepCN() {
            return oneHandleStepCN;
        }

        public String getDose() {
            return dose;
        }

        public void setDose(String dose) {
            this.dose = dose;
        }

        public void setOneHandleStepCN(String oneHandleStepCN) {
            this.oneHandleStepCN = oneHandleStepCN;
        }

        public String getOneHandleStep() {
            return oneHandleStep;
        }

        public void setOneHandleStep(String oneHandleStep) {
            this.oneHandleStep = oneHandleStep;
        }

        public int getPictureNum() {
            return pictureNum;
        }

        public void setPictureNum(int pictureNum) {
            this.pictureNum = pictureNum;
        }

        public long getBeforeTime() {
            return beforeTime;
        }

        public void setBeforeTime(long beforeTime) {
            this.beforeTime = beforeTime;
        }

        public long getAfterTime() {
            return afterTime;
        }

        public void setAfterTime(long afterTime) {
            this.afterTime = afterTime;
        }

        public long getSoakTime() {
            return soakTime;
        }

        public void setSoakTime(long soakTime) {
            this.soakTime = soakTime;
        }

        public String getSpecialHandle() {
            return specialHandle;
        }

        public void setSpecialHandle(String specialHandle) {
            this.specialHandle = specialHandle;
        }

        public String getHandleType() {
            return handleType;
        }

        public void setHandleType(String handleType) {
            this.handleType = handleType;
        }

        public String getHandleTypeCN() {
            return handleTypeCN;
        }

        public void setHandleTypeCN(String handleTypeCN) {
            this.handleTypeCN = handleTypeCN;
        }

        public String getTake() {
            return take;
        }

        public void setTake(String take) {
            this.take = take;
        }

        public String getTreatment() {
            return treatment;
        }

        public void setTreatment(String treatment) {
            this.treatment = treatment;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getTreatmentPer() {
            return treatmentPer;
        }

        public void setTreatmentPer(String treatmentPer) {
            this.treatmentPer = treatmentPer;
        }

        public String getIsDecoct() {
            return isDecoct;
        }

        public void setIsDecoct(String isDecoct) {
            this.isDecoct = isDecoct;
        }

        public long getBoilTime() {
            return boilTime;
        }

        public void setBoilTime(long boilTime) {
            this.boilTime = boilTime;
        }

        public boolean isBackColor() {
            return isBackColor;
        }

        public void setBackColor(boolean backColor) {
            isBackColor = backColor;
        }

        /**
         * Reads prescriptionStatus, so a status set through setOrderStatus and a
         * prescriptionStatus key parsed into the field are the same value.
         */
        public String getOrderStatus() {
            return prescriptionStatus;
        }

        /**
         * Writes prescriptionStatus, the same field getOrderStatus reads.
         */
        public void setOrderStatus(String prescriptionStatus) {
            this.prescriptionStatus = prescriptionStatus;
        }

        public String getMemberName() {
            return memberName;
        }

        public void setMemberName(String memberName) {
            this.memberName = memberName;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getTreatmentNum() {
            return treatmentNum;
        }

        public void setTreatmentNum(String treatmentNum) {
            this.treatmentNum = treatmentNum;
        }

        /**
         * Returns prescriptionNo under an order-number name; setOrderNo writes the same field.
         */
        public String getOrderNo() {
            return prescriptionNo;
        }

        public void setOrderNo(String prescriptionNo) {
            this.prescriptionNo = prescriptionNo;
        }

        public String getIsUrgent() {
            return isUrgent;
        }

        public void setIsUrgent(String isUrgent) {
            this.isUrgent = isUrgent;
        }

        /**
         * Returns the string form updateTimeStr, not the long updateTime; use getUpadteTimes for
         * the number.
         */
        public String getUpdateTime() {
            return updateTimeStr;
        }

        public void setUpdateTime(String updateTimeStr) {
            this.updateTimeStr = updateTimeStr;
        }

        /**
         * Paired with setUpdateTimes below; both read or write the long updateTime field.
         */
        public long getUpadteTimes() {
            return updateTime;
        }

        public void setUpdateTimes(long updateTime) {
            this.updateTime = updateTime;
        }
    }
}
