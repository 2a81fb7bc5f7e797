/*
 * Collects the server endpoint strings and a paging size as compile-time constants. Each endpoint
 * joins the shared base prefix IP with a relative path, so request code elsewhere reads these
 * fields instead of building addresses itself. The groups follow the app's screens: login and
 * session checks, prescription handling, statistics, and barcode-based picking.
 */
package com.zendatra.jincaopda.net;

/**
 * 常量类：规定常用常量。
 */

public class URLConstants {

    /**
     * Base prefix for every endpoint below. It ends with a slash, so each relative path is
     * appended without one. All fields are static final and built only from constants, so a change
     * here reaches every endpoint, but classes compiled against the old value keep the inlined
     * strings until they are rebuilt.
     */
    public static final String IP = "https://api.herbal.example:8443/api/";

    /*********登录页面接口*****************/

    /* 登录接口 */
    public static final String LOGIN = IP + "worker/login";

    /* 结束登录接口 */
    public static final String FINISH_LOGIN = IP + "worker/logout";

    /* 开始界面的 判断token是否有效 */
    public static final String CHECK_TOKEN = IP + "worker/checkToken";

    /* 检查版本号接口 * */
    public static final String GET_VERSION_NUM = IP + "getVersionNum";



    /*********医嘱页面界面接口*****************/

    /* 抢配接口 * */
    public static final String GET_ORDER_HANDLE = IP + "prescription/handle/list";

    /* 分页 * */
    public static final int LIMIT = 10;

    /* 抢配时间  * */
    public static final String GET_COUNT_DOWN_TIME = IP + "order/getOrderRecordCountDownTime";

    /* 上传文件接口 * */
    public static final String UPLOAD_FILE = IP + "file/upload";

    /* 提交处方处理步骤接口 * */
    public static final String UPLOAD_FILE_URL = IP + "prescription/handle/oneStep";

    /* 处方处理数量 * */
    public static final String GET_ORDER_COUNT =  IP + "prescription/handle/count";

    /* 丸剂处方处理数量 * */
    public static final String GET_ORDER_BOLUS_COUNT =  IP + "prescription/handle/bolus/count";

    /* 医嘱处方 跟踪接口 * */
    public static final String ORDER_HANDLE_RECORD = IP + "prescription/handle/record";

    /*********统计界面接口*****************/
    /* 业绩统计接口 *  */
    public static final String GET_ACHIEVEMENT = IP + "achievement/statistics";

    /* 业绩统计详细接口 *  */
    public static final String GET_ACHIEVEMENT_DETAIL = IP + "achievement/statistics/detail";

    /* 开方数接口 * */
    public static final String GET_DOCTOR_OPEN = IP + "prescription/statistics";

    /* 开方数详细接口 * */
    public static final String GET_DOCTOR_OPEN_DETAIL = IP + "prescription/statistics/detail";

    /* 城市统计接口 * */
    public static final String GET_CITY = IP + "statistics/city";

    /* 坐诊医生统计接口 * */
    public static final String GET_DOCTOR_REGISTER = IP + "doctorRegister/statistics";

    /* 坐诊医生详细统计接口 * */
    public static final String GET_DOCTOR_REGISTER_DETAIL = IP + "doctorRegister/statistics/detail";

    /*********扫条码 * 接口*****************/
    /* 扫条码配货接口 * */
    public static final String GET_DO_MEDICINE_LIST = IP + "order/getOrderListByShopNo";
}
