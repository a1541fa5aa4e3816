package cn.solsarex.android.saas.sales_only.util;

import cn.solsarex.android.saas.sales_only.entity.Customer;

import java.util.Comparator;

/**
 * 按首字母比较，'#'排在前面，'@'排在后面
 *
 */
public class PingYinComparator implements Comparator<Customer> {

    @Override
    public int compare(Customer o1, Customer o2) {
        // The '@' and '#' checks come before the letter comparison so '#' always sorts first and
        // '@' always sorts last. When both sides hold the same character, they compare as equal.
        if (o1.getFirstChar() == o2.getFirstChar()) {
            return 0;
        } else if (o1.getFirstChar() == '@'|| o2.getFirstChar() == '#') {
            return 1;
        } else if (o1.getFirstChar() == '#'|| o2.getFirstChar() == '@') {
            return -1;
        } else {
            // Compares single characters as strings, which orders them by char code.
            return String.valueOf(o1.getFirstChar()).compareTo(String.valueOf(o2.getFirstChar()));
        }
    }
}
