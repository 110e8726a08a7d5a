/*
 * HashMap<String,String> whose put turns any value into text before storing it, so typed request
 * fields can be added directly.
 */
package cn.valnetia.matrix.pkiservice.sdk.internal.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * 请求参数表：null 不加入，集合以逗号连接，其余取 toString()
 */
public class ApiHashMap extends HashMap<String, String> {

    private static final long serialVersionUID = -1277791390393392630L;

    public ApiHashMap() {
        super();
    }

    public ApiHashMap(Map<? extends String, ? extends String> m) {
        super(m);
    }

    @Override
    public String put(String key, String value) {
        // The cast selects the Object overload, so String values get the same null rule.
        return put(key, (Object) value);
    }

    public String put(String key, Object value) {
        if (value == null) {
            // Null stores nothing and leaves any existing entry unchanged.
            return null;
        }
        String strValue;
        if (value instanceof Collection) {
            // For example, List.of(1, 2, 3) is stored as "1,2,3".
            strValue = ((Collection<?>) value).stream().map(String::valueOf).collect(Collectors.joining(","));
        } else {
            strValue = value.toString();
        }
        return super.put(key, strValue);
    }
}
