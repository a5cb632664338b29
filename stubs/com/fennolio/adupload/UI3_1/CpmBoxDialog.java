// Stand-in for the fennolio ad module's CPM box popup: there is no ad to show, so show() answers
// "not shown" (false) through the block instead of appearing.
package com.fennolio.adupload.UI3_1;

import android.app.Activity;
import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class CpmBoxDialog extends Dialog {
    private final Function1<Boolean, Unit> block;

    public CpmBoxDialog(Activity activity, Function1<Boolean, Unit> block) {
        super(activity);
        this.block = block;
    }

    @Override
    public void show() {
        block.invoke(false);
    }
}
