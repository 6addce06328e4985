package space.cloud.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the cloud cache-rule service's answer to one request. data is never null.
 */
public class CacheQueryResult {
    public CacheQueryRequest request;
    public int errorCode;
    public int resultSource;
    public String language;
    public final Data data = new Data();

    public static class Data {
        /** 3 when rules were found. */
        public int status;
        public int resultCount;
        public List<CachePathItem> rootItems = new ArrayList<>();
        public List<CachePathItem> cacheItems = new ArrayList<>();
    }
}
