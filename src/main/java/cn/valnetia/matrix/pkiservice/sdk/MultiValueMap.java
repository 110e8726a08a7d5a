package cn.valnetia.matrix.pkiservice.sdk;

import java.util.List;
import java.util.Map;

/**
 * 一个Map的声明以允许在每个键的几个值。一般的用途是方法和参数头部的应用程序map，如请求地图：
 */
public interface MultiValueMap<K, V> extends Map<K, List<V>> {

    /**
     * 返回第一个值的键。
     */
    V getFirst(K key);

    /**
     * 追加所指定的值到当前值的列表指定的键
     */
    void add(K key, V value);

    /**
     * 设置所指定的值为指定的键。
     */
    void set(K key, V value);

    /**
     * 设置指定的*单值*这张地图。
     * 如果同样地图应该被“单个值”通过覆盖所有现有的映射。
     */
    void setAll(Map<K, V> values);

    /**
     * 包括第一个值 map-for-single-value 视图的 key。
     * 如果 key 的值随后会改变，变化的值将反映在这个*单一*值*这张地图,反之亦然。
     */
    Map<K, V> toSingleValueMap();
}
