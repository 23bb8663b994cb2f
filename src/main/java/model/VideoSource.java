package model;

/**
 * A video at a url (or a local path), with its title.
 */
public class VideoSource implements DataSource {
    private final String url;
    private final String title;

    public VideoSource(String url, String title) {
        this.url = url;
        this.title = title;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
