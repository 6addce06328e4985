package space.cloud.query;

/**
 * Stand-in for the cloud cache-rule service's query options: the language the answers are given in.
 */
public class QueryOptions {
    public String language;
}
