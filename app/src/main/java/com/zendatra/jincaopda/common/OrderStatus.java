/*
 * Lists order processing stages, each constant carrying a Chinese display label returned by
 * getChName.
 */
package com.zendatra.jincaopda.common;

public enum OrderStatus {

    weigh("称重"), confirmOrder("确认订单"), dispensing("配药中"), check("药师审核"),
    waitSoak("等待浸泡"), soak("浸泡"), waitDecoctMedicine("等待煎药"), decoctMedicine("煎药完成"), handling("加工中"),
    distribute("配送中"), specialHandle("特殊药材");

    private String chName;

    OrderStatus(String chName) {
        this.chName = chName;
    }

    public String getChName() {
        return chName;
    }

    /**
     * Changing the label alters the single shared enum constant, so every user of it sees the new
     * text.
     */
    public void setChName(String chName) {
        this.chName = chName;
    }
}
