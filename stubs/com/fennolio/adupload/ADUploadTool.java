// Stand-in for the fennolio ad module's upload SDK: nothing to upload to, it only logs its start.
package com.fennolio.adupload;

import android.content.Context;
import android.util.Log;

public class ADUploadTool {
    public static void init(Context context) {
        Log.d("ADUploadTool", "init " + context.getPackageName());
    }
}
