// Stand-in for the jiayou SDK's confirm dialog: a message with cancel and OK buttons; OK runs its Call.
package com.jiayou.ad.ownweb;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jiayou.ad.video.Call;

public class ConfirmAskDialog extends Dialog {
    private final TextView msg;
    private Call okCall;

    public ConfirmAskDialog(Activity activity) {
        super(activity);
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        msg = new TextView(activity);
        msg.setGravity(Gravity.CENTER);
        msg.setPadding(0, 0, 0, pad);
        root.addView(msg);
        LinearLayout buttons = new LinearLayout(activity);
        Button cancel = new Button(activity);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(activity);
        ok.setText("确定");
        ok.setOnClickListener(v -> {
            dismiss();
            if (okCall != null) okCall.back();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    public void setMsg(String text) {
        msg.setText(text);
    }

    public void setOkCall(Call call) {
        this.okCall = call;
    }
}
