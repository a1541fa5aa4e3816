/*
 * Copies values between two objects by reflection, pairing each getter-like method on the source
 * with the setter of the same suffix on the target. Both copy methods walk only the methods each
 * class declares itself, so inherited accessors are skipped. A value is read from the source and,
 * unless it is null or an empty collection, passed to the matching setter. The exclude variant
 * drops names in a lowercase ignore list and anything containing getId. The include variant copies
 * only names listed in lower camel case.
 */
package cn.solsarex.android.saas.sales_only.util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BeanUtils {

    public static void copyProperties(Object source, Object target) throws Exception {
        copyPropertiesExclude(source, target, null);
    }

    public static void copyPropertiesExclude(Object source, Object target, String[] ignoreProperties) throws Exception {
        // A null or empty array gives a null list, which means nothing is ignored.
        List<String> ignoreList = (ignoreProperties != null && ignoreProperties.length > 0) ? Arrays.asList(ignoreProperties)
                : null;
        Method[] souceMethods = source.getClass().getDeclaredMethods();
        Method[] targetMethods = target.getClass().getDeclaredMethods();
        for (int i = 0; i < souceMethods.length; i++) {
            Method sMethod = souceMethods[i];
            String sMethodName = sMethod.getName();
            // The test is contains, not startsWith, so any method name with "get" anywhere is
            // treated as a getter.
            if (!sMethodName.contains("get")) {
                continue;
            }
            // Also skips names such as getIdCard, since the test is contains.
            if (sMethodName.contains("getId")) {
                continue;
            }
            // set methodName
            String sPropertyName = sMethodName.substring(3);
            // The whole name is lowercased, so ignore entries must be fully lowercase. Example:
            // "username" excludes getUserName.
            if (ignoreList != null && ignoreList.contains(sPropertyName.toLowerCase())) {
                continue;
            }
            String tMethodName = "set".concat(sPropertyName);
            Method tMethod = findMethodByName(targetMethods, tMethodName);
            if (tMethod == null) {
                continue;
            }
            // Invoked with no arguments, so a matching method that needs parameters throws and
            // ends the whole copy.
            Object value = sMethod.invoke(source);
            // 过滤空值
            if (value == null || (value instanceof Collection && ((Collection) value).size() <= 0)) {
                continue;
            }
            // Throws if the setter's parameter type does not accept the value's type.
            tMethod.invoke(target, value);
        }
    }

    public static void copyPropertiesInclude(Object source, Object target, String[] includeProperties) throws Exception {
        // A null or empty include list copies nothing.
        if (includeProperties == null) {
            return;
        }
        if (includeProperties.length <= 0) {
            return;
        }
        List<String> includeList = Arrays.asList(includeProperties);
        Method[] souceMethods = source.getClass().getDeclaredMethods();
        Method[] targetMethods = target.getClass().getDeclaredMethods();
        for (int i = 0; i < souceMethods.length; i++) {
            Method sMethod = souceMethods[i];
            String sMethodName = sMethod.getName();
            if (!sMethodName.contains("get")) {
                continue;
            }

            String sPropertyName = sMethodName.substring(3);
            // Only the first letter is lowercased. Example: getUserName gives userName, which must
            // appear exactly so in includeProperties.
            String name = sPropertyName.substring(0, 1).toLowerCase() + sPropertyName.substring(1);
            if (!includeList.contains(name)) {
                continue;
            }
            // set methodName
            String tMethodName = "set".concat(sMethodName.substring(3));
            Method tMethod = findMethodByName(targetMethods, tMethodName);
            if (tMethod == null) {
                continue;
            }
            Object value = sMethod.invoke(source);
            // 过滤空值
            if (value == null || (value instanceof Collection && ((Collection) value).size() <= 0)) {
                continue;
            }
            tMethod.invoke(target, value);
        }
    }

    /**
     * Matches by name only and ignores parameter types. With overloads, it returns whichever one
     * comes first in the array; null means no setter was found.
     */
    public static Method findMethodByName(Method[] methods, String name) {
        for (int j = 0; j < methods.length; j++) {
            if (methods[j].getName().equals(name)) {
                return methods[j];
            }
        }
        return null;
    }

}
