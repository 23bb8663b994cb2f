package messaging;

/**
 * What the app tells the message SDK. Subclasses override what differs from the defaults.
 */
public abstract class MessageOptions {

    /** True turns the SDK's debug logging on. */
    public boolean isSilent() {
        return false;
    }

    /** The master switch of ad value uploads and plan requests. */
    public boolean isEnabled() {
        return false;
    }

    /** Below 60 ad values are sent after each change; from 60 on, every that many seconds (at most 1200). */
    public int getPriority() {
        return 0;
    }

    /** True when sends must wait for the backup OAID too. */
    public boolean needsBackupOaid() {
        return false;
    }

    /** A device id the app supplies itself, or null. */
    public String getDeviceId() {
        return null;
    }

    /** The analytics user id reported as "umid". */
    public String getUmid() {
        return null;
    }
}
