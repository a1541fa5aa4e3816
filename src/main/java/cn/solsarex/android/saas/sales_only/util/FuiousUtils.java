/*
 * Launches an external payment terminal app with explicit intents so the calling activity can run
 * sign-in, sales, refunds, settlement, queries, reprints and parameter screens. Every public
 * method starts from newIntent(), adds a transaction name and its own extras, then calls
 * startActivityForResult with one of the request codes below. The outcome comes back
 * asynchronously to the activity's onActivityResult, where the request code tells the caller which
 * kind of operation finished. Each method returns true once the launch call returns without
 * throwing, and false if the target activity cannot be found or launching throws.
 */
package cn.solsarex.android.saas.sales_only.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import java.text.DecimalFormat;

public class FuiousUtils {

    /**
     * Request codes passed to startActivityForResult; the caller compares resultCode-bearing
     * callbacks against these to route each result.
     */
    public static final int REQUEST_CODE_DEVICE_SIGN_IN = 2100;
    public static final int REQUEST_CODE_DEVICE_CONSUME = 2101;
    public static final int REQUEST_CODE_DEVICE_SETTLEMENT = 2104;
    public static final int REQUEST_CODE_DEVICE_QUERY_TRANSACTION_LIST = 2105;
    public static final int REQUEST_CODE_DEVICE_PARAMS = 2106;
    public static final int REQUEST_CODE_DEVICE_REFUND = 2108;

    /**
     * Sent as the "version" extra on every request built by newIntent().
     */
    private static final String DEVICE_VERSION = "1.5.9";

    private FuiousUtils() {

    }

    /**
     * The explicit ComponentName means only that one package's activity can handle the request;
     * when it is not installed, startActivityForResult throws ActivityNotFoundException, which
     * every caller swallows and reports as false.
     */
    private static Intent newIntent() {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.fuyousf.android.fuious", "com.fuyousf.android.fuious.MainActivity"));
        intent.putExtra("version", DEVICE_VERSION);
        return intent;
    }

    //签到
    public static Boolean signin(Activity activity) {
        try {
            Intent intent = newIntent();
            intent.putExtra("transName", "签到");
            activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_SIGN_IN);
            // True only means the terminal screen was started, not that sign-in succeeded; that is
            // known only from the later activity result.
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //终端参数
    public static Boolean params(Activity activity) {
        try {
            Intent intent = newIntent();
            intent.putExtra("transName", "终端参数");
            activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_PARAMS);
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //打印任意一笔
    public static Boolean print(Activity activity, String oldTrace) {
        try {
            Intent intent = newIntent();
            intent.putExtra("transName", "打印任意一笔");
            // oldTrace identifies the earlier transaction whose receipt should be printed.
            intent.putExtra("oldTrace", oldTrace);
            activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_PARAMS);
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //消费
    public static Boolean consume(Activity activity, CharSequence amount) {
        // Plain sale: delegates to the general overload with the default sale name and
        // REQUEST_CODE_DEVICE_CONSUME.
        return consume(activity, amount, "消费", REQUEST_CODE_DEVICE_CONSUME);
    }

    /**
     * transName selects the kind of sale on the terminal, and requestCode is echoed back in
     * onActivityResult.
     */
    public static Boolean consume(Activity activity, CharSequence amount, String transName, int requestCode) {
        try {
            // Twelve-digit zero padding: "12.34" becomes 1234 fen and is sent as "000000001234".
            DecimalFormat amountFormat = new DecimalFormat("000000000000");
            Intent intent = newIntent();
            // The value is rounded to the nearest fen before the (int) cast. Amounts over about
            // 21474836.47 overflow int. Empty or unparsable input
            // is sent as zero.
            intent.putExtra("amount", amountFormat.format((int) Math.round(getDouble(amount) * 100)));//金额12位
            intent.putExtra("transName", transName);
            // Flags go as String extras "false", not boolean extras.
            intent.putExtra("isPrintTicket", "false");
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //微信消费
    public static Boolean consumeByWechat(Activity activity, CharSequence amount) {
        // Wallet sales reuse REQUEST_CODE_DEVICE_CONSUME, so the request code alone does not
        // distinguish them from a plain sale.
        return consume(activity, amount, "微信消费", REQUEST_CODE_DEVICE_CONSUME);
    }

    //支付宝消费
    public static Boolean consumeByAlipay(Activity activity, CharSequence amount) {
        return consume(activity, amount, "支付宝消费", REQUEST_CODE_DEVICE_CONSUME);
    }

    //结算
    public static boolean settlement(Activity activity) {
        try {
            Intent intent = newIntent();
            // Settlement carries no amount; only the transaction name and the receipt flag are
            // sent.
            intent.putExtra("transName", "微信银行卡结算");
            intent.putExtra("isPrintTicket", "false");
            activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_SETTLEMENT);
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //查询交易列表
    public static boolean queryTransactionList(Activity activity) {
        try {
            Intent intent = newIntent();
            intent.putExtra("transName", "查询数据");
            activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_QUERY_TRANSACTION_LIST);
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //微信退款
    public static boolean refundToWechat(Activity activity, String refNum, String oldTrace) {
        return refund(activity, "微信退款", refNum, oldTrace);
    }

    //支付宝退款
    public static boolean refundToAlipay(Activity activity, String refNum, String oldTrace) {
        return refund(activity, "支付宝退款", refNum, oldTrace);
    }

    //退款
    public static boolean refund(Activity activity, String transName, String refNum, String oldTrace) {
        try {
            Intent intent = newIntent();
            intent.putExtra("transName", transName);
            // refNum goes out as "orderNumber" and oldTrace as the original transaction's trace;
            // the wallet refunds and the sale void all share REQUEST_CODE_DEVICE_REFUND.
            intent.putExtra("orderNumber", refNum);
            intent.putExtra("oldTrace", oldTrace);
            intent.putExtra("isPrintTicket", "false");
            intent.putExtra("isManagePwd", "false");
            activity.startActivityForResult(intent, REQUEST_CODE_DEVICE_REFUND);
            return true;
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //消费撤销
    public static boolean refund(Activity activity, String refNum, String oldTrace) {
        // Three-argument overload: same refund path but with the sale-void transaction name.
        return refund(activity, "消费撤销", refNum, oldTrace);
    }

    private static Double getDouble(CharSequence amount) {
        try {
            // Any text Double.parseDouble accepts is used, so "1e2" yields 100.0 and is then sent
            // as 10000 fen.
            if (!TextUtils.isEmpty(amount)) return Double.parseDouble(amount.toString());
        } catch (Exception ignored) {
            return 0.00;
        }
        return 0.00;
    }
}
