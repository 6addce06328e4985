package space.cloud.query;

/**
 * Stand-in for the cloud cache-rule service's request: one package to look up.
 */
public class CacheQueryRequest {
    public int scanType;
    public String packageName;
}
