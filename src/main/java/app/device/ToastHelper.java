package app.device;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts of server messages, literal texts and string resources.
 */
public class ToastHelper {

    public Context context;

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void show(String text) {
        // A fragment's activity is null once it is detached; then there is nothing to show on.
        if (context == null) return;
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public void show(int stringRes) {
        if (context == null) return;
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }
}
