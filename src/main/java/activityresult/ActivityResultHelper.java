/*
 * Lends an activity a single headless fragment, found or added under one tag, that starts
 * activities for results and keeps one callback per request code until that code's result arrives.
 * startForResult stores the callback before starting the activity, so the fragment's
 * onActivityResult can find it, remove it and call it.
 */
package activityresult;

import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Starts an activity for its result and hands the result to a callback, through a headless
 * fragment of the given activity.
 */
public class ActivityResultHelper {
    /**
     * The tag under which the one result fragment is looked up, so repeated calls reuse it rather
     * than adding another.
     */
    private static final String TAG = "ActivityResultHelper";
    private final FragmentActivity activity;

    public interface Callback {
        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    public ActivityResultHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public void startForResult(Intent intent, int requestCode, Callback callback) {
        FragmentManager manager = activity.getSupportFragmentManager();
        ResultFragment fragment = (ResultFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            // commitNow attaches the fragment at once, so it is already added when
            // startActivityForResult runs on it below.
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        // A second call with the same request code replaces the earlier callback, which is then
        // never called.
        fragment.callbacks.put(requestCode, callback);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static class ResultFragment extends Fragment {
        final android.util.SparseArray<Callback> callbacks = new android.util.SparseArray<>();

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            Callback callback = callbacks.get(requestCode);
            // Removed before calling, so each callback runs at most once; a result whose code has
            // no stored callback is ignored.
            callbacks.remove(requestCode);
            if (callback != null) {
                callback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
