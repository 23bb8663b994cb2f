// Small replacement for androidx.databinding:viewbinding (served only outside Maven Central):
// the one type PermissionX's dialogs bind their layouts through.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
