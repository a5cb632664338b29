// Stand-in for the fennolio ad module's CPM icon view: a plain ImageView usable in layouts.
package com.fennolio.adupload.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CpmIconImageView extends ImageView {
    public CpmIconImageView(Context context) {
        super(context);
    }

    public CpmIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CpmIconImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
