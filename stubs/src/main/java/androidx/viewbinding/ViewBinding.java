// Stand-in for androidx.viewbinding (not served here): the type the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
