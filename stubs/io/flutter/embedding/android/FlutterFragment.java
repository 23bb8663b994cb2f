// Stand-in for the Flutter engine (not served by any registry): the fragment a Flutter activity
// hosts; it draws nothing, since no Dart UI runs here.
package io.flutter.embedding.android;

import androidx.fragment.app.Fragment;

public class FlutterFragment extends Fragment {
}
