/*
 * A panel for exchanging apples for cash. setAdvanceRule copies the required and held counts,
 * writes a status message, updates the progress bar and records the button type.
 * setCashClickLisener wraps the caller's listener, and for button type 2 it forwards the click
 * only when enough apples are held, or else shows a toast and a report. The child views are looked
 * up in onFinishInflate, so both public methods need the layout inflated first.
 */
package com.jy.tchbq.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.common.view.CusProgressView;
import com.jy.tchbq.R;
import com.jy.tchbq.resp.AdvanceRule;
import com.jy.tchbq.resp.TreeDetail;
import com.jy.utils.call.NoDoubleClick;
import com.jy.utils.um.Report;
import com.jy.utils.utils.ToastTools;
import com.jy.utils.utils.UI;

public class DuihuanView extends RelativeLayout {
    private TextView desc;
    private ImageView tixianbtn;
    private CusProgressView cusProgressView;


    public DuihuanView(Context context) {
        super(context);
    }

    public DuihuanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuihuanView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


    }

    /**
     * total, current and type are copied in setAdvanceRule and read later at click time. type
     * stays 0 until a rule arrives, and 0 takes the same path as type 1.
     */
    int total = 0;
    int current = 0;
    int type = 0;

    public void setAdvanceRule(AdvanceRule advanceRule, TreeDetail treeDetail) {
        total = advanceRule.getNeed_num();
        current = treeDetail.getAmount();
        // With need_num 10 and amount 7, the message reports a shortfall of 3 apples. An equal or
        // larger amount takes the "done" branch.
        if (advanceRule.getNeed_num() > treeDetail.getAmount()) {
            String msg = "还差" + (advanceRule.getNeed_num() - treeDetail.getAmount()) + "个苹果可兑换" + advanceRule.getReward_num() + "元";
            desc.setText(msg);
        } else {
            String msg = "已完成，可兑换" + advanceRule.getReward_num() + "元";
            desc.setText(msg);


            int index = msg.indexOf("兑换");
        }
        // With amount 7 and need_num 10 this gives 70.0. Float division means a need_num of 0
        // gives Infinity, or NaN when the amount is also 0.
        float Progress = treeDetail.getAmount() * 100f / advanceRule.getNeed_num();
        // The two counts are also passed as strings for the bar's labels.
        cusProgressView.setProgress(Progress, "" + treeDetail.getAmount(), "" + advanceRule.getNeed_num());

        //这里区分 button_type
        if (advanceRule.getButton_type() == 2) {
            type = 2;
            tixianbtn.setImageResource(R.drawable.duihuan_btn_bg);

        } else {
            type = 1;
            tixianbtn.setImageResource(R.drawable.duihuan_btn_bg);
        }
    }




    /**
     * This colours [firstStart, firstEnd) and [secondStart, secondEnd) black. A negative start
     * index skips that span.
     */
    private void setSpan(String msg, Resources res, int firstStart, int firstEnd, int secondStart, int secondEnd, TextView view) {
        // The span colour comes from the R.color.black resource through res.getColor.
        SpannableStringBuilder style = new SpannableStringBuilder(msg);
        if (firstStart >= 0) {
            //需要处理的字段开始位置
            style.setSpan(new ForegroundColorSpan(res.getColor(R.color.black)), firstStart, firstEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (secondStart >= 0) {
            //需要处理的字段开始位置
            style.setSpan(new ForegroundColorSpan(res.getColor(R.color.black)), secondStart, secondEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        view.setText(style);

    }

    public void setCashClickLisener(OnClickListener onClickListener) {
        tixianbtn.setOnClickListener(new NoDoubleClick() {
            @Override
            public void noDoubleCall(View view) {

                Report.onEvent("duihuanshuiguoclick", "兑换水果-点击兑换\n");
                // The report and the scale animation run on every click, before the count check.
                UI.scaleBigAnim(view, 200L);
                // For type 2 the listener runs only when current >= total; otherwise the condition
                // report is logged.
                if (type == 2) {
                    if (current >= total) {
                        onClickListener.onClick(view);
                    } else {
                        ToastTools.show("当前水果数量不足，快去浇水吧");
                        Report.onEvent("duihuanshuiguotiaojian1", "兑换水果-条件不足\n");
                    }
                } else {
                    onClickListener.onClick(view);
                }
            }
        });
    }

    TextView duihuanduoshaoqian;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These ids must exist in the inflated layout; otherwise the fields stay null for
        // setAdvanceRule and setCashClickLisener.
        cusProgressView = (CusProgressView) findViewById(R.id.dailyPb);
        desc = (TextView) findViewById(R.id.desc);
        tixianbtn = (ImageView) findViewById(R.id.tixianbtn);
    }
}
