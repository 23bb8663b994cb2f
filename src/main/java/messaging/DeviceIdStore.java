package messaging;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The second store of the device id: a small file among the app's files that outlives a cleared
 * preferences file.
 */
public final class DeviceIdStore {
    private static final String FILE_NAME = "logo_image.dat";

    private DeviceIdStore() {
    }

    /** The id kept in the file, or null when there is none. */
    public static String readId(Application application) {
        File file = new File(application.getFilesDir(), FILE_NAME);
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void writeId(Application application, String id) {
        try {
            Files.write(new File(application.getFilesDir(), FILE_NAME).toPath(), id.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // The id is still kept by the other stores.
        }
    }
}
