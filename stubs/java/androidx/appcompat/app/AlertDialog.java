// Stands in for AndroidX AppCompat's AlertDialog (androidx.appcompat:appcompat), which no registry here
// serves: the platform android.app.AlertDialog under the AndroidX name.
package androidx.appcompat.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    /**
     * Public here, protected in AppCompat.
     */
    public AlertDialog(Context context) {
        super(context);
    }
}
