/*
 * Holds a mutable expiry time as a long and a hit count, with plain getters and setters and no
 * checks on either value.
 */
package expiry;

public class ExpiryEntry {

    private long expireTime;
    private int hitCount;

    public ExpiryEntry(long expireTime, int hitCount) {
        this.expireTime = expireTime;
        this.hitCount = hitCount;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expTime) {
        expireTime = expTime;
    }

    public int getHitCount() {
        return hitCount;
    }

    public void setHitCount(int hitCount) {
        this.hitCount = hitCount;
    }

}
