/*
 * Null-or-empty tests for lists and maps, so callers need no separate null check.
 */
package com.bribedor.app.util;

import java.util.List;
import java.util.Map;

public class ListUtil {

    public static boolean isNullOrEmpty(List list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNullOrEmptyHashMap(Map map) {
        return map == null || map.isEmpty();
    }
}
