/*
 * Floating entry button for the more-game pop-up whose icon rotates through the promoted apps.
 * update fills the icon list from table data. show attaches the view to a parent and starts a
 * handler loop that loads the next icon with Picasso every loopInterval milliseconds, and hide or
 * destroy stop that loop. setPosition must follow show, because it reads the layout params the
 * parent assigns when the view is added.
 */
package com.fenvabex.libmoregame.imp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.bean.DataBean;
import com.fenvabex.libmoregame.stat.MoreGameEventStatisticsImp;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MoreGameEntryButton {

    private LinearLayout button;
    private ImageView iconImage;
    private long loopInterval = 5000;
    /**
     * Bound to the looper of the thread that creates the button; the icon task runs there.
     */
    private Handler handler = new Handler();
    private List<AppInfoBean> dataList = new ArrayList<>();
    /**
     * Index of the next icon to load; it wraps in the task rather than in update.
     */
    private int position;

    // Cycles the entry icon through the promoted apps
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            // With an empty list the task does not repost itself, so the loop ends.
            if (!dataList.isEmpty()) {
                // Wraps both at the end of the list and after update shrinks it; with 3 apps the
                // order is 0, 1, 2, then 3 resets to 0.
                if (position >= dataList.size()) {
                    position = 0;
                }
                AppInfoBean appInfoBean = dataList.get(position);
                Picasso.get().load(appInfoBean.getIcon()).centerCrop().fit().into(iconImage);
                position++;
                handler.postDelayed(this, loopInterval);
            }
        }
    };

    MoreGameEntryButton(Context context) {
        // Inflated without a parent, so the view has no layout params until show adds it.
        button = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_moregame_button_entry, null, false);
        iconImage = (ImageView) button.findViewById(R.id.image_icon);
    }

    public void setLoopInterval(long loopInterval) {
        // Values of 1000 ms or less are ignored and the current interval, 5000 ms by default, is
        // kept.
        if (loopInterval > 1000) {
            this.loopInterval = loopInterval;
        }
    }

    void update(DataBean dataBean) {
        dataList.clear();
        dataList.addAll(dataBean.getAppTableData());
        if (dataList.isEmpty()){//无数据时按钮不显示
            // destroy only hides the view and stops the loop; the view stays attached, and a later
            // show makes it visible again.
            destroy();
        }
    }

    void setSize(int widthPx, int heightPx) {

    }

    void setPosition(int marginX, int marginY, int alignX, int alignY) {
        Log.i("moregame_button", "marginx: " + marginX + " marginy: " + marginY + " alignx: " + alignX + " aligny: " + alignY);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).addRule(alignX == 1 ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(alignY == 1 ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = (alignY == 1 ? Gravity.TOP : Gravity.BOTTOM) | (alignX == 1 ? Gravity.START : Gravity.END);
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = (alignY == 1 ? Gravity.TOP : Gravity.BOTTOM) | (alignX == 1 ? Gravity.START : Gravity.END);
        }

        // Negative margins are clamped to 0.
        marginX = marginX < 0 ? 0 : marginX;
        marginY = marginY < 0 ? 0 : marginY;
        int startX = 0;
        int endX = 0;
        int topY = 0;
        int bottomY = 0;
        // Each margin goes only on the aligned side; for example alignX 2, alignY 1 and margins
        // 20, 30 give setMargins(0, 30, 20, 0).
        if (alignX == 1) {
            startX = marginX;
        } else {
            endX = marginX;
        }
        if (alignY == 1) {
            topY = marginY;
        } else {
            bottomY = marginY;
        }
        layoutParams.setMargins(startX, topY, endX, bottomY);
        button.setLayoutParams(layoutParams);
    }

    void show(ViewGroup parentView) {
        // Removing first lets show be called again on the same parent without addView failing
        // because the view already has a parent.
        if (parentView.indexOfChild(button) != -1) {
            parentView.removeView(button);
        }
        parentView.addView(button);

        button.setVisibility(View.VISIBLE);
        startLoop();
        MoreGameEventStatisticsImp.entryEventStatistics(MoreGameEventStatisticsImp.EVENT_SHOW, MoreGameEventStatisticsImp.MOREGAME_TYPE_BUTTON);
    }

    void hide() {
        stopLoop();
        button.setVisibility(View.INVISIBLE);
    }

    void destroy() {
        button.setVisibility(View.GONE);
        // Removes every pending callback on this handler, including the icon task.
        handler.removeCallbacksAndMessages(null);
    }

    private void startLoop() {
        // Stopping first ensures repeated show calls never run two icon loops at once.
        stopLoop();
        handler.post(task);
    }

    private void stopLoop() {
        handler.removeCallbacks(task);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        button.setOnClickListener(clickListener);
    }
}
