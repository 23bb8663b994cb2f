package model;

/**
 * Where a player reads its video from.
 */
public interface DataSource {
    String getUrl();
}
