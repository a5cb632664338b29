/*
 * Horizontal tab bar built from a list of TabsItemBean: addItems inflates one equal-weight item
 * per bean and keeps its icon, label, root and red-dot views in lists indexed by position. The
 * selected tab shows its bean's active background and colour, the others their default ones.
 * changeItemStatus moves the highlight by resetting the tab at currentIndex before styling the new
 * one. A tap, or changeTab which simulates one, restyles and then notifies the CallBack, while
 * change only restyles.
 */
package com.jy.tchbq.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jy.tchbq.R;
import com.jy.tchbq.TabsItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BottomBar extends LinearLayout{

    /**
     * 当前索引
     */
    private int currentIndex = 0;
    /**
     * 所有Icon控件
     */
    private List<View> iconList;
    /**
     * 所有文字控件
     */
    private List<TextView> tvList;
    /**
     * 所有根节点
     */
    private List<View> tabList;

    /**
     * 数据集
     */
    private List<TabsItemBean> tabsBeanList;

    /**
     * 红色小点的集合
     */
    private HashMap<Integer,View> redCicle;

    /**
     * 回调
     */
    private CallBack mCallBack;

    public BottomBar(Context context) {
        this(context,null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconList = new ArrayList<>();
        tvList = new ArrayList<>();
        tabList = new ArrayList<>();
        tabsBeanList = new ArrayList<>();
        redCicle = new HashMap<>();
    }

    public void addItems(List<TabsItemBean> items){
        if (items == null || items.size() <= 0 )
            return;
        // New items replace the old tabs, starting again from tab 0.
        tabsBeanList.clear();
        iconList.clear();
        tvList.clear();
        tabList.clear();
        redCicle.clear();
        removeAllViews();
        currentIndex = 0;
        tabsBeanList.addAll(items);
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        for (int i = 0;i < items.size(); i++){
            TabsItemBean bean = items.get(i);
            RelativeLayout root = (RelativeLayout) mInflater.inflate(R.layout.bottom_bar_item, null);
            View iconView = root.findViewById(R.id.tab_icon_v);


            // An iconWidth of 0 keeps the width given by the layout file.
            if(bean.iconWidth != 0){
              ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
              layoutParams.width = bean.iconWidth;
              iconView.setLayoutParams(layoutParams);
            }

            TextView nameTv = (TextView) root.findViewById(R.id.tab_name_tv);
            nameTv.setText(bean.name);

            View redicleView = root.findViewById(R.id.redCicle);
            // The tag holds the position so the shared click handler can look up this tab's bean
            // and views.
            redCicle.put(i,redicleView);
            root.setTag(i);

            iconList.add(iconView);
            tvList.add(nameTv);
            tabList.add(root);

            // Runs after the lists hold index i, so the lookups succeed; each call moves the
            // highlight from the previous tab to i, so every tab gets its colours set.
            changeItemStatus(i);

            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(root,params);
        }

        initListener();
        // After the loop the last tab is highlighted, so this resets it and highlights tab 0
        // without firing the callback.
        changeItemStatus(0);
    }

    public void showRedCicle(int index,int visibility){
        // Indexes with no tab are ignored; visibility takes View constants such as View.VISIBLE or
        // View.GONE.
        if(redCicle.containsKey(index) && redCicle.get(index) != null){
            redCicle.get(index).setVisibility(visibility);
        }
    }

    /**
     * Only moves the index that the next changeItemStatus resets to default; no tab is restyled
     * here.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    /**
     * 外部调用
     */
    public void change(int index){
        changeItemStatus(index);
    }

    public void changeTab(int currentIndex){
        try {
            // Goes through the click listener, so the callback fires; an out-of-range index throws
            // and is only logged.
            tabList.get(currentIndex).performClick();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void changeItemStatus(final int currentIndex) {
        try {
            // With an out-of-range new index, the old tab is reset and the index stored before the
            // lookup throws, so the exception is only logged and no tab stays highlighted.
            iconList.get(this.currentIndex).setBackgroundResource(tabsBeanList.get(this.currentIndex).defaultResId);
            tvList.get(this.currentIndex).setTextColor(getResources().getColor(tabsBeanList.get(this.currentIndex).defaultColor));
            this.currentIndex = currentIndex;
            iconList.get(currentIndex).setBackgroundResource(tabsBeanList.get(this.currentIndex).activeResId);

            tvList.get(this.currentIndex).setTextColor(getResources().getColor(tabsBeanList.get(this.currentIndex).activeColor));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initListener(){
        for (int i = 0; i < tabList.size(); i++) {
            tabList.get(i).setOnClickListener(v -> {
                try {
                    // Reads the position set when the item was inflated.
                    final int tag = (int)v.getTag();
                    changeItemStatus(tag);


                    // The callback runs after the restyle; with none set the tap only changes the
                    // highlight.
                    if(mCallBack != null){
                        mCallBack.onItemClick(tag,tabsBeanList.get(tag));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            });
        }
    }

    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Receives the tapped position and its bean once the tab is highlighted.
     */
    public interface CallBack{
        void onItemClick(int index,TabsItemBean item);
    }

}
