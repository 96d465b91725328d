// Stand-in for androidx.viewbinding, which Maven Central does not serve: just the members that
// the generated bindings in com.example.rephone.databinding call.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

/** A binding of a layout's views; getRoot gives the top view of the layout. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
