/*
 * Collects the app's fixed values in one place: server and web page addresses, codes for payment,
 * account, order, stock and scan types, request, result, message and menu numbers, and the string
 * names used for extras and saved settings. Nothing here has behaviour, and every field is static
 * final, so each value acts as an agreement between the places that write and read it. String
 * literals and primitive ints are compile-time constants, copied into each class that reads them,
 * while the boxed Integer, Long and Boolean fields and the addresses built from
 * SaasSalesApp.getBASE_URL() are set once when this class is first initialized.
 */
package cn.solsarex.android.saas.sales_only;

import cn.solsarex.android.saas.sales_only.entity.Account;

public class Constant {

    /**
     * The fields below that append a path to a server address call SaasSalesApp.getBASE_URL() and
     * never read this literal, so editing it does not change them.
     */
    public static final String BASE_URL = "https://api.sales.example";

    public static final String IFLYTE_APP_ID = "=IFLYTEK_APP_ID_PLACEHOLDER";

    /**
     * Colour text in the #RRGGBB form, which android.graphics.Color.parseColor accepts; it is a
     * String and not an int colour, so it must be parsed before use as a colour value.
     */
    public static final String HIGH_LIGHT = "#EE5567";

    /**
     * Starts with this class's own package name; when handed to a file provider lookup, it has to
     * equal the authority declared for that provider, character for character.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "cn.solsarex.android.saas.sales_only.provider";
    public static final String FUNCTION_E_SIGN = "e_sign";

    public static final String MINIPROGRAM_ID = "MINIPROGRAM_ID_PLACEHOLDER";
    public static final String SIGN_INTRODUCE = "https://api.sales.example/signIntroduceH5";

    // 更多客服
    public static final String CUSTOMER_SERVICE_URL = "https://www.bangwo8.com/osp2016/im/h5/index.php?vendorID=VENDOR_ID_PLACEHOLDER";

    /**
     * These two agreement addresses and the index address below are fixed full addresses and do
     * not depend on the server base address.
     */
    public static final String YMM_AGREEMENT = "https://static.ymm56.com/microweb/vue.html#/mw-tview/index?key=6cCA2c2";
    public static final String HLL_AGREEMENT = "https://uappweb.huolala.cn/uapp/#/agreements?type=12";
    public static final String HLL_CONTRABAND_INDEX = "https://uappweb.huolala.cn/order_contraband/index.html";
    /**
     * Evaluated once, when this class is initialized, by calling SaasSalesApp.getBASE_URL(); if
     * that method returns a different base later, this field still holds the address built at
     * first use.
     */
    public static final String LOGISTICS_AGREEMENT = SaasSalesApp.getBASE_URL() + "/service/logisticsAgreement"; // 物流协议


    //首页全局顶部视频
    public static final String VIDEO_CLOUD_ONE = "https://cdn.sales.example/videos/xinye.mp4";   //芯烨
    public static final String VIDEO_CLOUD_TWO = "https://cdn.sales.example/videos/deshi.mp4";  //得实
    public static final String VIDEO_YOUBOXUN = "https://cdn.sales.example/videos/youboxun.mp4";
    public static final String VIDEO_RD = "https://cdn.sales.example/videos/rongda.mp4";
    /**
     * Like the other video fields, a fixed full address that does not follow the server base
     * address.
     */
    public static final String VIDEO_BOX = "https://cdn.sales.example/videos/15c552de259d22ba35a4cd47839f2959.mp4";
    public static final String VIDEO_SALES_ORDER = "https://cdn.sales.example/videos/34c189ec7885482a83450daaf7992213.mp4";
    public static final String VIDEO_MORE_TARE = "https://cdn.sales.example/videos/5509886871ad5fbd4130cde9bcb41cef.mp4";
    public static final String VIDEO_MORE_WEIGHT = "https://cdn.sales.example/videos/9a76f98e28f504bf10973f5ebaa8062e.mp4";
    public static final String VIDEO_OTHER_FEE = "https://cdn.sales.example/videos/5d3b5aaeda9ddb086f15fbc4e674969d.mp4";
    public static final String VIDEO_PRODUCT_ADD = "https://cdn.sales.example/videos/3487c45f0c561a9faed9146af379c93f.mp4";

    /**
     * Declared as a boxed Boolean rather than a primitive, so it is not a compile-time constant
     * and branches that test it stay in the compiled code; unboxing it in an if works because it
     * is never null.
     */
    public static final Boolean SUNMI_MODE = false;


    /**
     * Boxed Integer, like most numeric fields here; compare them with equals or after unboxing,
     * since == between two Integer objects compares identity, which only matches reliably for
     * values from -128 to 127.
     */
    public static final Integer PAGE_NUM = 15;
    public static final Integer PAGE_NUM2 = 50;
    public static final Integer PAGE_NUM3 = 30;
    public static final Long TEXT_CHANGE_TIME_SPAN = 1000L;
    public static final Long TEXT_CHANGE_TIME_SPANS = 900L;
    public static final Integer DEFAULT_SCALE = 2;
    /**
     * Payment direction codes: 1 to 4 cover sale, purchase and the two return kinds, 7 to 10 the
     * goods and commission receive/pay pairs for agent sales, 11 and 12 deposit receive and
     * return.
     */
    public static final Integer PAYMENT_SELL = 1;
    public static final Integer PAYMENT_BUY = 2;
    public static final Integer PAYMENT_BUY_RETURN = 3;
    public static final Integer PAYMENT_SELL_RETURN = 4;
    public static final Integer PAYMENT_AGENT_SELL_GOODS_RECEIVE = 7;
    public static final Integer PAYMENT_AGENT_SELL_GOODS_PAYMENT = 8;
    public static final Integer PAYMENT_AGENT_SELL_COMMISION_RECEIVE = 9;
    public static final Integer PAYMENT_AGENT_SELL_COMMISION_PAYMENT = 10;
    public static final Integer PAYMENT_DEPOSIT_RECIVE = 11;
    public static final Integer PAYMENT_DEPOSIT_RETURN = 12;
    public static final String INTENT_FILTER_SCHEME = "zhimadimaishou";
    public static final String INTENT_FILTER_HOST = "activity";
    public static final String INTENT_FILTER_PORT = "8800";
    /**
     * Kept as a String like the PAY_TYPE_* codes further down, so it must be matched with equals
     * against text values, never against an Integer.
     */
    public static final String ONLINE_PAY_TYPE_ZFT = "12"; //易筹
    /**
     * << binds tighter than |, so each request code below is (0x1 << 12) | n, that is 0x1000 plus
     * n; here n is 0, giving 4096, the lowest code in this family.
     */
    public static final Integer REQUEST_CODE_CUSTOMER = 0x1 << 12;

    /**
     * Every suffix in this family is hexadecimal and at most 0x95, below 0x1000, so the OR never
     * disturbs the 0x1000 bit; this one is 0x1001, or 4097.
     */
    public static final Integer REQUEST_CODE_WAREHOUSE = 0x1 << 12 | 0x1;
    public static final Integer REQUEST_CODE_GOODS = 0x1 << 12 | 0x2;
    public static final Integer REQUEST_CODE_PLASTIC_BOX = 0x1 << 12 | 0x3;
    public static final Integer REQUEST_CODE_LOGIN = 0x1 << 12 | 0x4;
    public static final Integer REQUEST_CODE_CONTAINER = 0x1 << 12 | 0x5;
    public static final Integer REQUEST_CODE_EXTRA_CHARGE = 0x1 << 12 | 0x6;
    public static final Integer REQUEST_CODE_PAYMENT_TYPE = 0x1 << 12 | 0x7;
    public static final Integer REQUEST_CODE_BATCH_INFO = 0x1 << 12 | 0x8;
    public static final Integer REQUEST_CODE_GOODS_ID_SCAN = 0x1 << 12 | 0x9;
    /**
     * The suffixes follow hex digits, so after 0x9 (4105) this jumps to 0x10, giving 0x1010 =
     * 4112; values 0x100A to 0x100F are skipped, and the same gap recurs before 0x20, 0x30 and so
     * on.
     */
    public static final Integer REQUEST_CODE_REUTURN = 0x1 << 12 | 0x10;
    public static final Integer REQUEST_CODE_SCAN_PAY_CODE = 0x1 << 12 | 0x11;
    public static final Integer REQUEST_CODE_SCAN_PAY_RESULT = 0x1 << 12 | 0x14;

    public static final Integer REQUEST_CODE_FUIOUS = 0x1 << 12 | 0x12;
    public static final Integer REQUEST_CODE_ACCOUNT_LIST = 0x1 << 12 | 0x13;
    public static final Integer REQUEST_CODE_GOODS_LIST = 0x1 << 12 | 0x14;
    public static final Integer REQUEST_CODE_SHOP_LIST = 0x1 << 12 | 0x15;
    public static final Integer REQUEST_CODE_DOC_STATE_LIST = 0x1 << 12 | 0x16;
    public static final Integer REQUEST_CODE_ACCOUNTS_TYPE_LIST = 0x1 << 12 | 0x17;
    public static final Integer REQUEST_CODE_EMPLOYEE_LIST = 0x1 << 12 | 0x18;
    public static final Integer REQUEST_CODE_SETTLEMENT_PRICE_LIST = 0x1 << 12 | 0x19;

    /**
     * 0x1000 | 0x20 is 0x1020, which is 4128 in decimal.
     */
    public static final Integer REQUEST_CODE_CUSTOMER_TYPE_LIST = 0x1 << 12 | 0x20;
    public static final Integer REQUEST_CODE_BATCH_INFO_LIST = 0x1 << 12 | 0x21;
    public static final Integer REQUEST_CODE_CUSTOMER_CATEGORY_LIST = 0x1 << 12 | 0x22;
    public static final Integer REQUEST_CODE_SUPPLIER_LIST = 0x1 << 12 | 0x23;
    /**
     * Declared as a primitive int, so unlike the Integer fields around it this is a constant
     * expression and can serve as a case label in a switch.
     */
    public static final int REQUEST_CODE_OWNER_LIST = 0x1 << 12 | 0x24;   //代理商列表
    /**
     * Written as a raw hex value rather than by the shift pattern: 0x1187 is 4487, above the
     * highest 0x1000|n code (0x1095) and above the 0x1100 to 0x1103 device codes further down.
     */
    public static final int REQUEST_CODE_FOR_PAY = 0x1187;
    public static final Integer REQUEST_CODE_LEI_MU_LIST = 0x1 << 12 | 0x25;
    public static final Integer REQUEST_CODE_CATEGORY_LIST = 0x1 << 12 | 0x26;
    public static final Integer REQUEST_CODE_GALLERY = 0x1 << 12 | 0x27;
    public static final Integer REQUEST_CODE_CAMERA = 0x1 << 12 | 0x28;
    public static final Integer REQUEST_CODE_WAREHOUSE_OUT = 0x1 << 12 | 0x29;

    public static final Integer REQUEST_CODE_WAREHOUSE_IN = 0x1 << 12 | 0x30;
    public static final Integer REQUEST_CODE_GOODS_LIST_AGENT = 0x1 << 12 | 0x30;
    public static final Integer REQUEST_CODE_GOODS_LIST_SELF_BATCH = 0x1 << 12 | 0x31;
    public static final Integer REQUEST_CODE_GOODS_LIST_SELF = 0x1 << 12 | 0x32;
    public static final Integer REQUEST_CODE_GOODS_LIST_OUT = 0x1 << 12 | 0x33;
    public static final Integer REQUEST_CODE_GOODS_LIST_IN = 0x1 << 12 | 0x34;
    public static final Integer REQUEST_CODE_GOODS_COMMON = 0x1 << 12 | 0x35;
    public static final Integer REQUEST_CODE_SETTING_SALE = 0x1 << 12 | 0x36;
    public static final Integer REQUEST_CODE_ORDER_NEWS = 0x1 << 12 | 0x37;
    public static final Integer REQUEST_CODE_YM_PRINT = 0x1 << 12 | 0x38;
    public static final Integer REQUEST_CODE_ORDER_GOODS_SELECT = 0x1 << 12 | 0x39;

    /**
     * 0x1000 | 0x40 gives 0x1040, or 4160.
     */
    public static final Integer REQUEST_ENABLE_BT = 0x1 << 12 | 0x40;
    public static final Integer REQUEST_CONNECT_DEVICE = 0x1 << 12 | 0x41;
    public static final Integer REQUEST_CODE_PRODUCT_TYPE = 0x1 << 12 | 0x42;
    public static final Integer REQUEST_CODE_SEARCH = 0x1 << 12 | 0x43;
    public static final Integer REQUEST_ENABLE_LOCATION = 0x1 << 12 | 0x44;

    public static final Integer REQUEST_PLASTIC_BASKET = 0x1 << 12 | 0x45;
    public static final Integer REQUEST_SALES_RETURN_ORDER = 0x1 << 12 | 0x46;
    public static final Integer REQUEST_SALES_MODIFY_ORDER = 0x1 << 12 | 0x47;
    public static final Integer REQUEST_SETTING_PRINTER = 0x1 << 12 | 0x48;
    public static final Integer ACCESS_COARSE_LOCATION_REQUEST_CODE = 0x1 << 12 | 0x49;
    public static final Integer REQUEST_CODE_FOR_BOARD_LIST = 0x1 << 12 | 0x50;
    public static final Integer REQUEST_CODE_FOR_SCAN_PAY = 0x1 << 12 | 0x51;
    public static final Integer REQUEST_CODE_FOR_SCAN_CODE_PAY = 0x1 << 12 | 0x52;

    public static final Integer REQUEST_CODE_FOR_SCAN_PAY_STATUS = 0x1 << 12 | 0x53;
    public static final Integer REQUEST_CODE_FOR_SELECT_PHOTO = 0x1 << 12 | 0x54;    //选择图片
    public static final Integer REQUEST_CODE_COMPLAIN_GOODS_SELECT = 0x1 << 12 | 0x55;    //contain goods selecting of making a complaint
    public static final Integer REQUEST_CODE_COMPLAIN_INPUT = 0x1 << 12 | 0x56;    //input the content of making a complaint
    public static final Integer REQUEST_CODE_COMPLAIN_FILTER = 0x1 << 12 | 0x57;    //the list of complain filter
    public static final Integer REQUEST_CODE_COMPLAIN_DETAIL = 0x1 << 12 | 0x58;    //the complain detail
    public static final Integer REQUEST_CODE_SEARCH_FILTER = 0x1 << 12 | 0x59;    //search filter

    public static final Integer REQUEST_CODE_CONTACT_LIST_ADD = 0x1 << 12 | 0x60;   //add contact person list
    public static final Integer REQUEST_CODE_SHOP_INIT_AMOUNT = 0x1 << 12 | 0x61;   //add shop init settings
    public static final Integer REQUEST_CODE_CAR_NUMBER_LIST = 0x1 << 12 | 0x62;    //car number list
    public static final Integer REQUEST_SCAN_REQUEST_CODE = 0x1 << 12 | 0x63;    //scan positioning result
    public static final Integer REQUEST_CODE_FOR_BLUE_TOOTH = 0x1 << 12 | 0x64;    //bluetooth
    public static final Integer REQUEST_CODE_FOR_CUSTOMER_MAX_OWE_SETTING = 0x1 << 12 | 0x65;    //customer maximum owe setting result
    public static final Integer REQUEST_CODE_FOR_CUSTOMER_SHOP_SELECT = 0x1 << 12 | 0x66;   //add select shop

    public static final Integer REQUEST_CODE_FOR_AGENT_EXTRA = 0x1 << 12 | 0x67;    //add agent和销售单的其他费用
    public static final Integer REQUEST_CODE_FOR_SELL_AGENT = 0x1 << 12 | 0x68;   //销售时补充代理商
    public static final Integer REQUEST_CODE_FOR_MY = 0x1 << 12 | 0x69;   //个人中心

    public static final Integer REQUEST_CODE_RELATED_CUSTOMERS = 0x1 << 12 | 0x70;    //customers related with shop
    public static final Integer REQUEST_CODE_CUSTOMER_MORE_CONTACT_INFO = 0x1 << 12 | 0x71;    //more contact info
    public static final Integer REQUEST_CODE_CUSTOMER_INIT_AMOUNT_ADJUST = 0x1 << 12 | 0x72;    //customer init amount adjust
    public static final Integer REQUEST_CODE_SALES_HOME_LAYOUT_SETTING = 0x1 << 12 | 0x73;    //SALES_HOME_LAYOUT
    public static final Integer REQUEST_CODE_SETTING_SALES_BILL_MODE = 0x1 << 12 | 0x74;    //SETTING_SALES_BILL_MODE
    public static final Integer REQUEST_CODE_SETTING_SALES = 0x1 << 12 | 0x75;    //SETTING_SALES
    public static final Integer REQUEST_CODE_SALES_BREVITY_DESIGNATES = 0x1 << 12 | 0x76;    //REQUEST_CODE_SALES_BREVITY_DESIGNATES
    public static final Integer REQUEST_CODE_FOR_CUSTOM_SETTING = 0x1 << 12 | 0x77;    //REQUEST_CODE_FOR_CUSTOM_SETTING
    public static final Integer REQUEST_CODE_SALES_EXPENSES = 0x1 << 12 | 0x78;    //SALES_EXPENSES
    public static final Integer REQUEST_LUJIA_ORDER_CHANGE_TO_SELL = 0x1 << 12 | 0x79;    //LUJIA_ORDER_CHANGE_TO_SELL

    /**
     * 0x1000 | 0x80 gives 0x1080, or 4224.
     */
    public static final Integer REQUEST_CODE_SALES_DETAIL = 0x1 << 12 | 0x80;    //SALES_DETAIL
    public static final Integer REQUEST_LUJIA_ORDER_DETAIL = 0x1 << 12 | 0x81;    //LUJIA_ORDER_DETAIL
    public static final Integer REQUEST_CODE_ORDER_LIST = 0x1 << 12 | 0x82;
    public static final Integer REQUEST_CODE_PRINTER_CLOUD_ADD = 0x1 << 12 | 0x83;
    public static final Integer REQUEST_CODE_CONFIRM_ORDER = 0x1 << 12 | 0x84;

    public static final Integer REQUEST_CODE_FOR_REASON = 0x1 << 12 | 0x85;
    public static final Integer REQUEST_CODE_FREIGHT_INFO = 0x1 << 12 | 0x86;
    public static final Integer REQUEST_CODE_AUTHENTICATION_APPLY = 0x1 << 12 | 0x87;
    public static final Integer REQUEST_CODE_SELECT_ADDRESS_MAP = 0x1 << 12 | 0x88;
    public static final Integer REQUEST_CODE_SELECT_ADDRESS = 0x1 << 12 | 0x89;

    public static final Integer REQUEST_CODE_SELECT_ADDRESS_BOOK = 0x1 << 12 | 0x90;
    public static final Integer REQUEST_CODE_SELECT_CITY = 0x1 << 12 | 0x91;
    public static final Integer REQUEST_CODE_SELECT_ADDRESS_ADD = 0x1 << 12 | 0x92;
    public static final Integer REQUEST_CODE_FOR_OTHER_FEE = 0x1 << 12 | 0x93;
    public static final Integer REQUEST_CODE_LOG_BY_ORDERS = 0x1 << 12 | 0x94;
    /**
     * 0x1000 | 0x95 gives 0x1095, or 4245, the largest value built in this family.
     */
    public static final Integer REQUEST_CODE_STORE_PRODUCT_BATCH = 0x1 << 12 | 0x95;

    /**
     * 0x1 << 5 is 0x20, and 0x2c already has that bit set (0x2c = 0b101100), so the OR leaves
     * 0x2c: the value is 44.
     */
    public static final Integer ACTIVITY_RESULT_ERROR = 0x1 << 5 | 0x2c;
    public static final String WAREHOUSE_ID = "warehouse_id";
    public static final Integer COMMON_MAX_SELECT_COUNT = 9;  //从本地选择图片最大数量
    /**
     * A single shared instance created at class initialization; every reader gets the same object.
     * Its first constructor argument equals ACCOUNT_MULTIPLE_ID on the next line, so the two must
     * be edited together.
     */
    public static final Account multipleAccount = new Account("-1", "多账户收款");
    /**
     * Matched by string equality; an account whose id is "-1" compares equal to this code.
     */
    public static final String ACCOUNT_MULTIPLE_ID = "-1";

    /**
     * An Integer holding 1, which the trailing note maps to kg; the String KG below also holds
     * "1", but Integer 1 and String "1" are never equal under equals.
     */
    public static final Integer WEIGHT_UNIT = 1;  //0:count 1: kg  2:package
    /**
     * Integer twins of the String codes SCAN_TYPE_SELF and SCAN_TYPE_AGENT below: same digits,
     * different types, so Integer.valueOf(1).equals("1") is false and each value must be matched
     * against its own type.
     */
    public static final Integer SP_GLOBAL_SCAN_TYPE_SELF = 1;
    public static final Integer SP_GLOBAL_SCAN_TYPE_AGENT = 2;
    /**
     * Pay type codes and the ACCOUNT_TYPE_* codes below are separate code sets: cash is "9" as a
     * pay type but "1" as an account type, and "1" here means the alipay pay type, so a value from
     * one set must not be checked against the other.
     */
    public static final String PAY_TYPE_FUIOUS = "5";   // 富友
    public static final String PAY_TYPE_CASH = "9";   // 现金
    public static final String PAY_TYPE_POS = "7"; //pos后台添加的
    public static final String PAY_TYPE_WECHAT = "2";
    public static final String PAY_TYPE_ALIPAY = "1";
    /**
     * Account type codes run "1" to "6" as strings, so they are compared with equals; numeric
     * ordering between them is not available without parsing.
     */
    public static final String ACCOUNT_TYPE_CASH = "1";
    public static final String ACCOUNT_TYPE_BANK = "2";
    public static final String ACCOUNT_TYPE_POS = "3";
    public static final String ACCOUNT_TYPE_WECHAT = "4";
    public static final String ACCOUNT_TYPE_ALIPAY = "5";
    public static final String ACCOUNT_TYPE_OTHER = "6";

    /**
     * 支付状态
     */
    public static final String PAY_STATUS_SUCCESS = "1";  //支付成功
    /**
     * A status that is null or any text other than "1" or "0" equals neither code, so checks
     * against one of them alone do not decide the other case.
     */
    public static final String PAY_STATUS_FAIL = "0";   //支付失败

    /**
     * 支付结果页面支付类型
     */
    public static final String PAY_RESULT_CHARGE_TYPE_SALES_ORDER = "1";   //销售单支付
    public static final String PAY_RESULT_CHARGE_TYPE_RECEIPT = "2";   //收款单收款

    public static final String SCAN_TYPE_SELF = "1";   //自有货源扫码
    public static final String SCAN_TYPE_AGENT = "2";   //代理货源扫码

    /**
     * 商品拆单发货状态
     */
    public static final String SALES_ORDER_DELIVERY_STATS_NONE = "0";   //没有配置拆单发货
    public static final String SALES_ORDER_DELIVERY_STATS_CLOSE = "1";  //配置了拆单发货, 但是该单子没有拆单发货
    public static final String SALES_ORDER_DELIVERY_STATS_OPEN = "2";     //配置了拆单发货, 并且该单子进行了拆单发货

    /**
     * 销售单详情操作
     */
    public static final String SALES_ORDER_DETAIL_ACTION_DRAFT = "DRAFT";
    /**
     * The words "RETURN" and "REVOKE" here are the same strings as Sell.ORDER_STATE_RETURN and
     * Sell.ORDER_STATE_REVOKE, so an equals check against one also matches the other.
     */
    public static final String SALES_ORDER_DETAIL_ACTION_PUBLISH = "PUBLISH";
    public static final String SALES_ORDER_DETAIL_ACTION_RESERVE = "RESERVE";
    public static final String SALES_ORDER_DETAIL_ACTION_RETURN = "RETURN";
    public static final String SALES_ORDER_DETAIL_ACTION_REVOKE = "REVOKE";
    public static final String SALES_ORDER_DETAIL_ACTION_REVOKE_APPROVE = "REVOKE_APPROVE";

    /**
     * Unit codes as strings; they follow the 1 for kg and 2 for package scheme noted at
     * WEIGHT_UNIT, with "3" added for percent.
     */
    public static final String KG = "1";
    public static final String PERCENT = "3";
    public static final String PACKAGE_ = "2";


    //库存日志的
    public static final String STOCK_LOG_TYPE_AGENT_INIT = "21";
    /**
     * Stock log type codes are numeric text and not consecutive ("21", "22", "23", "38", "39"), so
     * they must be compared exactly with equals rather than by range.
     */
    public static final String STOCK_LOG_TYPE_AGENT_IN = "38";   //代理商入库
    public static final String STOCK_LOG_TYPE_AGENT_SELL = "22";   //代理商销售
    public static final String STOCK_LOG_TYPE_AGENT_SELL_RETURN = "23";   //代理商销售退货
    public static final String STOCK_LOG_TYPE_OWNER_OUT = "39";  //货主出库

    /**
     * A plain decimal 45, outside every shift-built family; it is one more than
     * ACTIVITY_RESULT_ERROR, which is used as a result value rather than a request code.
     */
    public static final int REQUEST_CODE_FOR_RECEIVE = 45;
    /**
     * 0x1107 is 4359; it differs from the platform's RESULT_OK (-1) and RESULT_CANCELED (0), so a
     * receiver that only checks RESULT_OK will not treat this value as success.
     */
    public static final int RESULT_CODE_SUCCESS = 0x1107;


    //蓝牙打印小票
    public static final Integer REQUEST_CODE_DEVICE_TRANS_NAME = 0x1 << 12 | 0x1 << 8;
    /**
     * Adds the 0x100 bit on top of 0x1000, giving 0x1100 = 4352 and then 4353 to 4355; because
     * every 0x1000|n request code above has n at most 0x95, none of them reaches this range.
     */
    public static final Integer REQUEST_CODE_DEVICE_SIGNIN = 0x1 << 12 | 0x1 << 8 | 0x1;
    public static final Integer REQUEST_CODE_DEVICE_SIGNOUT = 0x1 << 12 | 0x1 << 8 | 0x2;
    public static final Integer REQUEST_CODE_DEVICE_SETTLEMENT = 0x1 << 12 | 0x1 << 8 | 0x3;
    /**
     * 0x01 << 8 is 256, so these message values run 256 to 260, well below the request codes that
     * start at 4096.
     */
    public static final Integer MSG_WHAT_SHOW = 0x01 << 8;
    public static final Integer MSG_WHAT_HIDEN = 0x01 << 8 | 0x1;
    public static final Integer MSG_WHAT_UPDATE_TOTAL = 0x01 << 8 | 0x2;
    public static final Integer MSG_WHAT_RESTART_PREVIEW = 0x01 << 8 | 0x3;
    public static final Integer MSG_WHAT_SACN_CLOSE = 0x01 << 8 | 0x4;

    /**
     * 60 in decimal, while the share item below is 0x40 | 0x1 = 65, so the two menu ids never
     * coincide.
     */
    public static final Integer MENU_ITEM_MORE = 60;
    public static final Integer MENU_ITEM_SHARE_ID = 0x1 << 6 | 0x1;

    /**
     * Extra names are matched by exact string, so the sender and the receiver must use the same
     * field; renaming a value breaks the pairing even if both sides still compile.
     */
    public static final String INTENT_CONTAINER = "intent_container";
    public static final String INTENT_PAYMENT_TYPE = "intent_payment_type";
    public static final String INTENT_EXTRA_CHARGE = "intent_extra_charge";
    public static final String INTENT_EXTRA_CHARGE_TOTAL = "intent_extra_charge_total";
    public static final String INTENT_BATCH_INFO = "intent_batch_info";
    public static final String INTENT_CUSTOMER = "intent_customer";
    public static final String INTENT_GOODS = "intent_goods";
    public static final String INTENT_WAREHOUSE = "intent_warehouse";
    public static final String INTENT_PLASTIC_BOX = "intent_plastic_box";
    public static final String INTENT_REASON = "intent_reason";
    public static final String INTENT_FROM = "intent_from";
    public static final String INTENT_FROM_SALES_ORDER = "intent_from_sales_order";
    public static final String INTENT_FROM_SALES_GIVE_ORDER = "intent_from_sales_give_order";
    public static final String INTENT_FROM_STOCK_WARNING = "intent_from_stock_warning";
    public static final String INTENT_FROM_STOCK_QUERY = "intent_from_stock_query";
    public static final String INTENT_FROM_SALES = "intent_from_sales";

    /**
     * Only "object" carries no intent_ prefix; it is a different key from INTENT_OBJECT_DATA
     * ("intent_object_data"), so data put under one is not found under the other.
     */
    public static final String INTENT_OBJECT = "object";
    public static final String INTENT_PRINTER_CONNECTING = "intent_printer_connecting";
    public static final String INTENT_OBJECT_SALES_ORDER = "object_sales_order";
    public static final String INTENT_OBJECT_SALES_RETURN_ORDER = "object_sales_return_order";
    public static final String INTENT_OBJECT_IS_NEW = "object_is_new";
    public static final String INTENT_OBJECT_IS_HISTORY_ENTRY = "object_is_history_entry";
    public static final String INTENT_OBJECT_ID = "object_id";
    public static final String INTENT_OBJECT_NAME = "object_name";
    public static final String INTENT_OBJECT_BOOLEAN = "object_boolean";
    /**
     * Names for precision and rounding values; like the other keys, they only pair up when writer
     * and reader use the same field.
     */
    public static final String PRECISION_TYPE = "precision_type";
    public static final String PRECISION = "precision";
    public static final String ROUNDING_TYPE = "rounding_type";
    public static final String ROUNDING_METHOD = "rounding_method";
    public static final String INTENT_OBJECT_DATA = "intent_object_data";
    public static final String INTENT_ACTION = "intent_action";
    public static final String INTENT_ACTION_LOGIN_INVALID = "intent_action_login_invalid";
    public static final String INTENT_SCAN_TYPE = "intent_scan_type";
    public static final String INTENT_SEARCH_ENTITY = "intent_search_entity";

    public static final String CONTEXT_SWITCHING = "context_switching";

    /**
     * These server pages are built from SaasSalesApp.getBASE_URL() once at class initialization,
     * whereas the agreement page two lines below is a fixed full address.
     */
    public static final String ONLINE_PAY_APPLY_URL = SaasSalesApp.getBASE_URL() + "/applyStore/introduce?flag=2";
    public static final String ONLINE_PAY_APPLY_INTRODUCE_URL = SaasSalesApp.getBASE_URL() + "/lakala/advertisement";
    /**
     * The file name in this path is already percent-encoded, so the address can be used as it
     * stands without further encoding.
     */
    public static final String ONLINE_AUTHORIZATION_DOWNLOAD_URL = "https://cdn.sales.example/doc/%E8%B5%84%E9%87%91%E6%8E%88%E6%9D%83%E5%A7%94%E6%89%98%E6%B8%85%E7%AE%97.doc";
    public static final String HOME_PRIVACY_POLICY_URL = SaasSalesApp.getBASE_URL() + "/about/sellerPrivacy";
    public static final String HOME_AGREEMENT_URL = "https://www.sales.example/agreement.html";
    public static final String HOME_HELP_URL = SaasSalesApp.getBASE_URL() + "/helpRevision/index_new";
    public static final String HOME_HELP_URL_SEARCH = SaasSalesApp.getBASE_URL() + "/helpRevision/search_new";
    public static final String HOME_YEAR_REPORT = SaasSalesApp.getBASE_URL() + "/sellReport/report";
    public static final String YEAR_REPORT_URL = SaasSalesApp.getBASE_URL() + "/AnnualReport/annualReportDemo";

    //sp
    public static final String SP_IS_FIRST = "sp_is_first";
    public static final String SP_IS_CHANGE_PASSWORD = "sp_is_change_password";
    public static final String SP_USER_ID = "sp_user_id";
    public static final String SP_TDATE = "sp_tdate";
    public static final String SP_PASSWORD = "sp_password";
    public static final String SP_USER_NAME = "sp_user_name";
    public static final String SP_PHONE = "sp_phone";
    public static final String SP_COMPANY_ID = "sp_company_id";  //公司id
    public static final String SP_COMPANY_NAME = "sp_company_name";  //公司名称
    public static final String SP_COMPANY_FACE = "sp_company_face";  //公司头像
    public static final String SP_SHOP_ID = "sp_shop_id";  //门店id
    public static final String SP_SHOP_NAME = "sp_shop_name";  //门店名称
    public static final String SP_GLOBAL_CONTAINER_ID = "sp_global_container_id";  //筐id
    public static final String SP_GLOBAL_ACCOUNT_ID = "sp_global_account_id";  //账户id
    public static final String SP_GLOBAL_SCAN_TYPE = "sp_global_scan_type";  //扫码类型
    public static final String SP_GLOBAL_BATCH_NUMBER = "sp_global_batch_number";  //批次号
    public static final String SP_GLOBAL_ACCOUNT_NAME = "sp_global_account_name";  //账户名称
    public static final String SP_GLOBAL_WAREHOUSE_ID = "sp_global_warehouse_id";  //仓库id
    public static final String SP_GLOBAL_WAREHOUSE_NAME = "sp_global_warehouse_name";  //仓库名称
    public static final String SP_STOCK_OWNER_ID = "sp_stock_owner_id";  //库存界面的代理商筛选
    public static final String SP_STOCK_GOODS_CATEGORY_ID = "sp_stock_goods_category_id";  //库存界面的商品分类筛选
    public static final String SP_STOCK_CONTAINER_NO = "sp_stock_container_no";  //库存界面的柜号筛选
    public static final String SP_STOCK_BATCH_NUMBER = "sp_stock_batch_number";  //库存界面的批次号筛选
    public static final String SP_PRINT_NUM = "sp_print_num";  //打印联数
    public static final String SP_CLOUD_PRINTER_ID = "sp_cloud_printer_id";  // 云打印机Id
    public static final String SP_OPEN_ID = "sp_open_id";  // 微信OpenId
    public static final String SP_MERCHANT_ID = "sp_merchant_id";  // 商户id

    /**
     * The one setting name here without the sp_ prefix; its text is "system_settings".
     */
    public static final String SP_SYSTEM_SETTINGS = "system_settings";  //系统顶部提示文字是否关闭
    public static final String SP_PERMISSION = "sp_permission";  //权限
    public static final String SP_WORKING = "sp_working";  // 上班下班状态
    public static final String
            SP_BLUETOOTH_ADDRESS = "sp_bluetooth_address";
    public static final String SP_PRINT_IP = "sp_print_ip";  // 打印机
    public static final String SP_PRINT_PORT = "sp_print_port";    // 打印机
    public static final String SP_PRINT_TYPE = "sp_print_type";
    public static final String SP_PRINTER_TYPE = "sp_printer_type";    // 打印机型号
    public static final String SP_AUTH = "sp_auth";  //手机开通 1123pos开通
    public static final String SP_TERMINAL_ID = "sp_terminal_id";    // 1123pos机id
    public static final String SP_BASE_URL = "sp_base_url";
    public static final String SP_PRINTER_ADDRESS = "sp_printer_address";
    public static final String SP_POS_PARAMS = "sp_pos_params";
    public static final String SP_PRINT_HEAD_SET = "sp_print_head_set";
    public static final String SP_PRINT_REMARK = "sp_print_remark";   //小票打印联数和备注
    public static final String SP_PRINT_FOOT_SET = "sp_print_foot_set";
    public static final String SP_PRINT_COMMISSION_SET = "sp_print_commission_set";
    public static final String SP_PRINT_PRICE_SET = "sp_print_price_set";
    public static final String SP_PRINT_TOTAL_SET = "sp_print_total_set";
    public static final String SP_PRINT_TARE_SET = "sp_print_tare_set";
    public static final String SP_PRINT_BATCH_SET = "sp_print_batch_set";
    public static final String SP_PRINT_OWNER_SET = "sp_print_owner_set";
    public static final String SP_PRINT_SOURCE_SET = "sp_print_source_set";
    public static final String SP_PRINT_LEVEL_SET = "sp_print_level_set";
    public static final String SP_PRINT_SERIAL = "sp_print_serial";
    public static final String SP_OPEN_LAST_DATE = "sp_open_last_date";  //上次打开提示的日期
    public static final String SP_OPEN_IS_FIRST = "sp_open_is_first";    //是否第一次打开
    public static final String SP_OPEN_TOAST = "sp_open_toast";    // 是否需要弹出提示框
    public static final String SP_OPEN_ONLINE_PAY = "sp_open_online_pay";   // 是否开通在线支付
    public static final String SP_IS_CERTIFICATION = "sp_is_certification";   // 是否认证通过
    public static final String SP_IS_LOCATION_PERMISSION_AGREE = "sp_is_location_permission_agree";   // 定位权限是否同意
    public static final String SP_IS_STORAGE_PERMISSION_AGREE = "sp_is_storage_permission_agree";   // 存储权限是否同意
    public static final String SP_IS_CAMERA_PERMISSION_AGREE = "sp_is_camera_permission_agree";   // 相机权限是否同意
    public static final String SP_IS_ALBUM_PERMISSION_AGREE = "sp_is_album_permission_agree";   // 相册权限是否同意
    public static final String SP_IS_MERGE_GOODS = "sp_is_merge_goods";  // 商品合并开关
    public static final String SP_IS_NEW_CUSTOM_LOG_VERSION = "sp_is_storage_permission_agree";   //是否有新的版本更新日志
    public static final String SP_CAR_CITY_ID = "sp_car_city_id";   //拖车选择城市id
    public static final String SP_CAR_CITY_NAME = "sp_car_city_name";   //拖车选择城市
    public static final String SP_CAR_SERVICE_CITY_HISTORY = "sp_car_service_city_history";   //拖车选择城市历史
    public static final String SP_CAR_SERVICE_IS_FIRST = "sp_car_service_is_first";    //拖车服务是否已经选择
    public static final String SP_CAR_SERVICE_ADDRESS_HISTORY = "sp_car_service_address_history";   //拖车选择地址历史

    public static final String SP_JPUSH_SEQUENCE = "sp_jpush_sequence";   //极光推送序列号
    public static final String SP_PRINT_SHORT_NAME = "sp_print_short_name";   //spu缩写名称

    public static final String SP_PRINT_SET = "sp_print_set";
    public static final String SP_DESK_SET = "sp_desk_set";
    public static final String SP_STOCK_SET = "sp_stock_set";
    public static final String SP_TDATE_SET = "sp_tdate_set";

    public static final String SP_WIRELESS_APN = "sp_wireless_apn";   //富友无线列表
    public static final String SP_WIRELESS_USERNAME = "sp_wireless_username";   //富友无线接入点名称
    public static final String SP_WIRELESS_PASSWORD = "sp_wireless_password";   //富友无线接入密码
    public static final String SP_PRIVATE_AGREE = "sp_private_agree";    //隐私协议
    public static final String SP_FUIOUS_DEVICE = "sp_fuious_device";    //富友设备id
    public static final String SP_DUOMAI_STORE_ID = "sp_duomai_store_id";    //多麦蓝牙打印机的storeId
    public static final String SP_ICBC_DEVICE = "sp_icbc_device";    //工行终端号
    public static final String SP_SHOW_DUOMAI_GUIDE = "sp_show_duomai_guide";    //是否显示多麦打印机引导
    public static final String SP_SALE_EDIT_AUTH = "sp_sale_edit_auth";    // 销售单相关的修改权限
    public static final String SP_DESIGNATES_LIST = "sp_designates_list";    // 点单界面收藏商品
    public static final String SP_FIRST_START = "sp_first_start";    // 是否第一次启动
    public static final String SP_OWNER_SELL_ID = "sp_owner_sell_id";    // 货主销售点货选择

    /**
     * Per the note, this entry only holds data when electronic signing is configured, so readers
     * have to handle it being absent.
     */
    public static final String SP_SHOP_SETTINGS = "sp_shop_settings";    // 门店设置 （目前只有配置了电子签才会有）

    public static final String SP_STORE_CONFIG = "sp_store_config";    // 门店编辑相关配置（目前会配置代理商名字）
    /**
     * Per the note, this flag only takes effect for one bank's setup, where it tells a POS
     * terminal apart from a scan box.
     */
    public static final String SP_CAN_POS = "sp_can_pos";    // 是否有pos机（只有兴业银行才生效  用来区别是 pos机 还是 富友扫码盒）

    public static final String SP_FIFO = "sp_fifo";    // 记录商品先进先出模式

    /**
     * 赠送单状态
     */
    public interface Give {
        /**
         * Interface fields are implicitly public static final; give orders use numeric state text
         * only, so revoke here is "7", not the word used by Sell.
         */
        String ORDER_STATE_DEFAULT = "0";
        String ORDER_STATE_DRAFT = "3";
        String ORDER_STATE_REVOKE = "7";
    }

    /**
     * 销售单状态
     */
    public interface Sell {
        /**
         * Sell states mix numeric text ("0", "3", "10") with words; DEFAULT and DRAFT share "0"
         * and "3" with Give, so a state string alone does not say which order kind it came from.
         */
        String ORDER_STATE_DEFAULT = "0";
        String ORDER_STATE_DELETE = "DELETE";
        String ORDER_STATE_DRAFT = "3";
        String ORDER_STATE_MODIFY = "MODIFY";
        String ORDER_STATE_ONLINE_PAY = "ONLINE_PAY";
        String ORDER_STATE_PREPARE = "10";
        String ORDER_STATE_RETURN = "RETURN";
        String ORDER_STATE_REVOKE = "REVOKE";
        String ORDER_STATE_SAVE = "SAVE";
    }
}
