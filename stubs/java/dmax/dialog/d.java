// Stand-in for the progress dialog class the app names dmax.dialog.d (an obfuscated name): a plain ProgressDialog.
package dmax.dialog;

import android.app.ProgressDialog;
import android.content.Context;

public class d extends ProgressDialog {

    public d(Context context) {
        super(context);
        setMessage("加载中...");
        setCancelable(false);
    }
}
