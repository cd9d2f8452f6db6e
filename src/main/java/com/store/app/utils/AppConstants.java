/*
 * Holds app-wide string codes, relative page paths and help links, plus mutable static fields that
 * act as process-wide session and configuration state for any class that reads or writes them.
 * Final fields are fixed codes. The non-final ones start empty, "disable" or zero and keep
 * whatever value was last assigned until the process ends. Paths under /openapi/h5 are relative,
 * so they only form a full address once joined to a host. Those ending in "=" or "?" expect a
 * value or query to be appended directly.
 */
package com.store.app.utils;

import android.os.Environment;

import java.io.File;

public class AppConstants {

    public static final String APP_TYPE_STORES = "stores";

    /**
     * Session identifiers start as empty strings, so readers must treat "" as not yet set; being
     * static, any write is seen by all code in the process.
     */
    public static String memberId = "";
    public static String userToken = "";
    public static String storeId = "";
    public static String areaId = "";
    public static String areaName = "";
    public static String cityId = "";
    public static String shopId = "";

    // 支付相关
    public static String wechatPayFlag = "disable";
    /**
     * Payment switches, including wechatPayFlag above, are plain strings rather than booleans and
     * default to "disable" until something assigns another value.
     */
    public static String alipayFlag = "disable";
    public static String unionPayFlag = "disable";
    public static String balancePayFlag = "disable";
    public static String defaultStoresId = "10000001";

    // 收银促销（返现、减免、送币）
    public static String rebateThreshold = "";
    /**
     * Cashier promotion amounts start as empty strings and every status as "disable", so nothing
     * here turns a promotion on by default.
     */
    public static String rebateValue = "";
    public static String rebateStatus = "disable";
    public static String discountPromotion = "";
    public static String discountStatus = "disable";
    public static String rewardThreshold = "";
    public static String rewardValue = "";
    public static String rewardStatus = "disable";

    //服务器地址
    public static String serverHost ="";
    /**
     * serverHost and appToken start empty; the relative paths below need a host before they can be
     * requested.
     */
    public static String appToken = "";

    public static final String SOURCE_CODE_02 = "SJLY_02";//来源 Android
    /**
     * The trailing "=" means the member id is concatenated straight after the path, e.g.
     * INVENTORY_URL + "123" gives "/openapi/h5/b/inventory?member_id=123".
     */
    public static String INVENTORY_URL = "/openapi/h5/b/inventory?member_id=";// 会员开通 首页 (未开通前)
    /**
     * Ends in "?", so a complete query string such as "a=1&b=2" is appended directly.
     */
    public static String GOODS_INVENTORY_URL = "/openapi/h5/b/inventory/goodsInventory?";// 商品进货
    public static String WHOLESALE_INDEX_URL = "/openapi/h5/b/wholesale/index?area_id=";// 拿货
    public static String WHOLESALE_CATEGORY_URL = "/openapi/h5/b/wholesale/category?area_id=";// 分类
    public static String FREE_URL = "/openapi/h5/b/free?area_id=";// 免单
    public static String GENERALIZE_URL = "/openapi/h5/b/generalize?stores_id=";// 推广
    public static String COURSE_URL = "/openapi/h5/b/course"; //课程
    public static String BENEFIT_NOTIFY_URL = "/openapi/h5/b/benefit_notify"; //优惠大厅
    /**
     * Starts empty and is non-final, so it holds whichever address was last assigned.
     */
    public static String pendingUrl="";//点击待办进入Url
    public static String PROBLEM_URL="/openapi/h5/b/problem"; //问题反馈

    public static String AGENCY_URL="/openapi/h5/b/agency";//活动中心
    public static String MORE_URL="/openapi/h5/b/more?stores_id=";//更多
    /**
     * Unlike the relative paths, the ads and help links are complete addresses used as they stand.
     */
    public static String ADS_URL="http://ads.shopapp.example/?id=20160712175497";//广告 banner

    public static final String HELP_URL_1000="http://help.shopapp.example/?id=1000";//积分说明
    public static String HELP_URL_1003="https://help.shopapp.example?id=1003";//会员制度相关说明
    public static final String HELP_URL_1001="https://help.shopapp.example/?id=1001";//积券说明

    public static String LOGISTICS_URL="/openapi/h5/b/wholesale/logistics?order_id=";// 订单详情跳转物流
    public static String TASK_URL="/openapi/h5/b/task?stores_id=";// 任务页面

    public static String HELP_URL_1007="http://help.shopapp.example/?id=1007";// 三级推广说明



    public static final String CLIENT_ID_ONE = "YOUR_CLIENT_KEY_1";// 给客户端的密钥
    public static final String CLIENT_ID_TWO = "YOUR_CLIENT_KEY_2";
    public static final String CLIENT_ID_THREE = "YOUR_CLIENT_KEY_3";

    //会员类型 membertype
    public static final String MEMBER_TYPE_01 = "HYLX_01";// 微商
    public static final String MEMBER_TYPE_02 = "HYLX_02";// 惠商
    public static final String MEMBER_TYPE_03 = "HYLX_03";// 惠赚客
    public static final String MEMBER_TYPE_04 = "HYLX_04";// 会员
    //实体店铺
    public final static String SHOP_TYPE_01 = "MDLX_01";//商场\超市
    public final static String SHOP_TYPE_02 = "MDLX_02";//百货\屈臣氏
    public final static String SHOP_TYPE_03 = "MDLX_03";//其它
    public final static String SHOP_TYPE_04 = "MDLX_04";//个体
    public final static String SHOP_TYPE_05 = "MDLX_05";//网吧
    public final static String SHOP_TYPE_06 = "MDLX_06";//美发
    public final static String SHOP_TYPE_07 = "MDLX_07";//美甲
    public final static String SHOP_TYPE_08 = "MDLX_08";//KTV
    public final static String SHOP_TYPE_09 = "MDLX_09";//文印

    //销售渠道
    public static final String PLATFORM_HOME = "meitianhui";
    public static final String PLATFORM_TAOBAO = "taobao";

    public static final String ORDER_TYPE_07 = "DDLX_07";//灵活批发超市微商拿货订单

    /**
     * Order statuses are lowercase words rather than prefixed codes, and string comparisons
     * against them are case-sensitive.
     */
    public static final String ORDER_STATUS_PAYED = "payed";
    public static final String ORDER_STATUS_DELIVERED = "delivered";
    public static final String ORDER_STATUS_RECEIVED = "received";
    public static final String DEFAULT_ID_A = "10000001";
    public static final String DEFAULT_ID_B = "10000001";
    public static final String DEFAULT_ID_C = "10000005";
    public static final String ORDER_STATUS_CANCELLED = "cancelled";
    public static final String ORDER_STATUS_ASSIGNED = "assigned";
    public static final String ORDER_STATUS_CLOSED = "closed";

    /**
     * Payment way codes share the ZFFS_ prefix, with WeChat's ZFFS_02 declared further down;
     * PayManager matches its chosen way against PAY_WAY_01, PAY_WAY_WECHAT, PAY_WAY_05 and
     * PAY_WAY_08.
     */
    public static final String PAY_WAY_01 = "ZFFS_01";// 支付宝支付
    public static final String PAY_WAY_03 = "ZFFS_03";// 环迅
    public static final String PAY_WAY_04 = "ZFFS_04";// 环迅
    public static final String PAY_WAY_05 = "ZFFS_05";//余额支付
    public static final String PAY_WAY_06 = "ZFFS_06";
    public static final String PAY_WAY_08 = "ZFFS_08";//金币支付
    public static final String PAY_WAY_09 = "ZFFS_09";// 银联
    public static final String PAY_WAY_10 = "ZFFS_10";// 银联手机控件
    public static final String PAY_WAY_11 = "ZFFS_11";// 银联支付A
    public static final String PAY_WAY_12 = "ZFFS_12";// 银联支付B
    public static final String PAY_WAY_14 = "ZFFS_14";//京东扫码
    public static final String PAY_WAY_WECHAT = "ZFFS_02";//微信支付
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";    //微信支付标识


    /**
     * Evaluated once when the class is first loaded, so the storage root and the directories
     * beneath it are fixed for the life of the process; building these File objects does not
     * create any directory.
     */
    public static final File EXTERNAL_STORAGE_DIR = Environment.getExternalStorageDirectory(); // /mnt/sdcard
    public static final File APP_DATA_DIR = new File(EXTERNAL_STORAGE_DIR, "Android/data/"); // /mnt/sdcard/Android/data
    /**
     * Resolves to <external storage>/Android/data/diandong/screenshots by nesting File
     * constructors.
     */
    public static final File SCREENSHOT_DIR = new File(APP_DATA_DIR, "diandong/screenshots"); //截图专用目录

    public static String storesDirPath = "";
    public static String imageDirPath = "";

    /**
     * Start at zero or empty; being public, static and non-final, any code in the process may
     * change them.
     */
    public static int retryCount = 0;
    public static int pageSize = 0;
    public static String baseUrl = "";
}
