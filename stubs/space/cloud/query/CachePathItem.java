package space.cloud.query;

/**
 * Stand-in for the cloud cache-rule service's path rule: one cache path of a package.
 */
public class CachePathItem {
    public boolean valid;
    /** 1 and 2: a folder in path; other types list files. */
    public int pathType;
    public String path;
    public String[] files;
    public String originPath;
    /** 1: safe to clean; 2: needs care. */
    public int cleanType;
    /** Days; 65535 means no age rule. */
    public int cleanTime = 65535;
    public int cleanOperation;
    public int cleanFileFlag;
    /** The rule id, a decimal int. */
    public String signId;
    public boolean adv2Std;
    public int privacyType;
    public int contentType;
    public boolean needCheck;
    public LangInfo langInfo;

    public static class LangInfo {
        public String name;
        public String description;
    }
}
