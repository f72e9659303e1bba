/*
 * Settings of retrieval configurations: the largest row count a fetch source entity may have, read
 * from the system property wtc.wtbd.retrieval.entity.maxsize, 100000 when unset or not a number.
 */
package kd.wtc.wtbd.business.retrieval.service;

/**
 * 取数配置参数
 */
public class RetrievalMCConfig {

    /**
     * 取数实体数据量上限的参数名
     */
    public static final String ENTITY_MAX_SIZE_KEY = "wtc.wtbd.retrieval.entity.maxsize";

    /**
     * 取数实体数据量上限的默认值
     */
    public static final int DEFAULT_ENTITY_MAX_SIZE = 100000;

    private final int retrievalEntityMaxSize = Integer.getInteger(ENTITY_MAX_SIZE_KEY, DEFAULT_ENTITY_MAX_SIZE);

    /**
     * @return 取数实体数据量上限
     */
    public int getRetrievalEntityMaxSize() {
        return retrievalEntityMaxSize;
    }
}
