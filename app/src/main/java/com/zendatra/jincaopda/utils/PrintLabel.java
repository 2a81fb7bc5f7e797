/*
 * Builds a TSPL job for one prescription label and writes it to a Bluetooth label printer. The job
 * sets page size and gap, clears the buffer, places five text lines taken from the prescription
 * bean, then asks for the print count. It is then encoded to bytes and sent at once. A failed
 * write shows a toast instead of throwing.
 */
package com.zendatra.jincaopda.utils;

import android.app.Activity;
import android.widget.Toast;

import com.gprinter.io.BluetoothPort;
import com.zendatra.jincaopda.net.response.GrabMedicineResponse;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Vector;

public class PrintLabel {

    /**
     * 用 TSPL 指令打印处方标签（60x40mm），中文按 GB18030 编码
     */
    public static void printlable(Activity activity, BluetoothPort port, GrabMedicineResponse.DataBean bean, int copies) {
        StringBuilder sb = new StringBuilder();
        sb.append("SIZE 60 mm,40 mm\r\n");
        sb.append("GAP 2 mm,0 mm\r\n");
        sb.append("CLS\r\n");
        String[] lines = {"患者：" + bean.getMemberName(), "医生：" + bean.getDoctorName(), "处方号：" + bean.getOrderNo(),
                "处理方式：" + bean.getHandleTypeCN(), "剂数：" + bean.getTreatmentNum() + "剂"};
        for (int i = 0; i < lines.length; i++) {
            // Lines step 56 dots down from y=20: 20, 76, 132, 188, 244.
            sb.append("TEXT 20,").append(20 + i * 56).append(",\"TSS24.BF2\",0,1,1,\"").append(lines[i]).append("\"\r\n");
        }
        // PRINT 1,n prints one label set n times, so copies is the label count.
        sb.append("PRINT 1,").append(copies).append("\r\n");
        Vector<Byte> data = new Vector<>();
        for (byte b : sb.toString().getBytes(Charset.forName("GB18030"))) {
            data.add(b);
        }
        try {
            port.writeDataImmediately(data);
        } catch (IOException e) {
            Toast.makeText(activity, "打印失败 请重新连接打印机", Toast.LENGTH_SHORT).show();
        }
    }
}
