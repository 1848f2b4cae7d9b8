/*
 * Shows promoted apps in a ListView where each row holds one cell, or two cells when the column
 * count is 2. The row count is size / columns + size % columns, so 5 apps in 2 columns give 2 + 1
 * = 3 rows, and 5 apps in 1 column give 5 rows. getView keeps one ViewHolder per cell in the row's
 * tag and maps a row to list indexes. Each ViewHolder fills its cell, sends clicks either to the
 * installed app or to the app's link, and then tells the OnItemClickListener. An install check
 * runs off the main thread and sets the button image.
 */
package com.fenvabex.libmoregame.imp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvabex.libmoregame.R;
import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.filter.IDataFilter;
import com.fenvabex.libmoregame.filter.TableDataFilter;
import com.fenvabex.libmoregame.utils.MoreGameUtils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MoreGameGridAdapter extends BaseAdapter {

    /**
     * The adapter shares this list with its caller and does not copy it, so it must be set through
     * update(List) before the list view asks for a count.
     */
    private List<AppInfoBean> infoBeans;
    private LayoutInflater mInflater;
    private Context mContext;
    private int columnsNum = 1;

    private IDataFilter<AppInfoBean> dataFilter;
    private OnItemClickListener onItemClickListener;

    public MoreGameGridAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        dataFilter = new TableDataFilter();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Runs the filter and the redraw again on the same list, so every visible cell's install state
     * and button image are checked again.
     */
    public void update() {
        update(infoBeans);
    }

    public void update(List<AppInfoBean> infoBeans) {
        this.infoBeans = infoBeans;
        // The list is filtered in place before the redraw, so the filter's result is what getCount
        // and getView see.
        dataFilter.filter(this.infoBeans);
        notifyDataSetChanged();
    }

    /**
     * Expects a row view built by getView, whose tag holds the ViewHolder array; any other view
     * fails the cast.
     */
    public void updateButtonStatus(View view) {
        ViewHolder[] viewHolders = (ViewHolder[]) view.getTag();
        for (ViewHolder holder : viewHolders) {
            holder.updateButtonStatus();
        }
    }

    /**
     * Must be set before the first getView call, because a recycled row keeps the layout it was
     * inflated with.
     */
    public void setNumColumns(int numColumns) {
        columnsNum = numColumns;
    }


    //每一行为一个Row，列数为多少就有多少个Column；

    @Override
    public int getCount() {
        //适配ListView的显示个数；
        return infoBeans.size() / columnsNum + infoBeans.size() % columnsNum;
    }

    @Override
    public Object getItem(int position) {
        return infoBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A 1-column row shows list index position, and a 2-column row shows indexes 2*position and
     * 2*position+1, so row 1 shows items 2 and 3.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolderArray[];
        if (convertView == null) {
            if (columnsNum == 2) {
                convertView = mInflater.inflate(R.layout.item_land_list_moregame, null, false);
                View v1 = convertView.findViewById(R.id.clum1);
                ViewHolder viewHolder1 = new ViewHolder(v1);
                View v2 = convertView.findViewById(R.id.clum2);
                ViewHolder viewHolder2 = new ViewHolder(v2);
                viewHolderArray = new ViewHolder[]{viewHolder1, viewHolder2};
                convertView.setTag(viewHolderArray);
            } else {
                convertView = mInflater.inflate(R.layout.item_prot_list_moregame, null, false);
                ViewHolder viewHolder1 = new ViewHolder(convertView);
                viewHolderArray = new ViewHolder[]{viewHolder1};
                convertView.setTag(viewHolderArray);
            }
        } else {
            // Recycled rows reuse their holders; only the data is bound again below.
            viewHolderArray = (ViewHolder[]) convertView.getTag();
        }

        if (viewHolderArray.length == 1) {
            viewHolderArray[0].updateData(infoBeans, position);
        } else if (viewHolderArray.length == 2) {
            viewHolderArray[0].updateData(infoBeans, position * 2);
            viewHolderArray[1].updateData(infoBeans, position * 2 + 1);
        }

        return convertView;
    }

    class ViewHolder {

        /**
         * Read directly by MoreGamePop's click callbacks to decide whether to record a promo
         * click.
         */
        public String appid;

        private TextView textTitle;
        private TextView textDesc;
        private TextView buttonClick;
        private ImageView imageIcon;
        private View rootView;

        public ViewHolder(View view) {
            rootView = view;
            imageIcon = view.findViewById(R.id.more_game_app_icon);
            textTitle = view.findViewById(R.id.more_game_app_title);
            textDesc = view.findViewById(R.id.more_game_app_desc);
            buttonClick = view.findViewById(R.id.more_game_app_button);
        }

        public String getAppid() {
            return appid;
        }

        /**
         * An index past the end hides the cell but keeps its space. With 5 apps in 2 columns, row
         * 2 asks for indexes 4 and 5, and 5 >= 5 leaves the right cell invisible.
         */
        public void updateData(List<AppInfoBean> infoBeans, final int position) {
            if (position >= infoBeans.size()) {
                rootView.setVisibility(View.INVISIBLE);
                return;
            }
            rootView.setVisibility(View.VISIBLE);
            AppInfoBean infoBean = infoBeans.get(position);
            appid = infoBean.getAppId();
            String iconUrl = infoBean.getIcon();
            String cnAppName = infoBean.getCnAppName();
            String enAppName = infoBean.getEnAppName();
            String cnDesc = infoBean.getCnDesc();
            String enDesc = infoBean.getEnDesc();
            final String androidLink = infoBean.getAndroidLink();
            final String launchUrl = infoBean.getAndroidLaunchUrl();
            final String linkType = infoBean.getLinkType();

            Picasso.get().load(iconUrl).fit().into(imageIcon);
            if (MoreGameUtils.isChinese()) {
                textTitle.setText(cnAppName);
                textDesc.setText(cnDesc);
            } else {
                textTitle.setText(enAppName);
                textDesc.setText(enDesc);
            }

            updateButtonStatus();

            // The listener is attached again on each bind so that position and the links match the
            // app now shown in this recycled cell.
            buttonClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreGameUtils.isAppInstalled(appid)) {
                        MoreGameUtils.openAppLuncher(mContext, launchUrl);
                    } else {
                        MoreGameUtils.openLink(mContext, appid, linkType, androidLink);
                    }
                    if (onItemClickListener != null) {
                        onItemClickListener.onButtonClicked(position, ViewHolder.this, v);
                    }
                }
            });

            // Tapping the whole cell does the same open-or-link action as the button, but reports
            // onItemClicked instead of onButtonClicked.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreGameUtils.isAppInstalled(appid)) {
                        MoreGameUtils.openAppLuncher(mContext, launchUrl);
                    } else {
                        MoreGameUtils.openLink(mContext, appid, linkType, androidLink);
                    }

                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClicked(position, ViewHolder.this, v);
                    }
                }
            });
        }

        @SuppressLint("CheckResult")
        void updateButtonStatus() {
            // The id is captured now because the holder may be bound to another app before the
            // background check ends.
            final String checkedAppid = appid;
            Observable.create(new ObservableOnSubscribe<Boolean>() {
                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    emitter.onNext(MoreGameUtils.isAppInstalled(checkedAppid));
                }
            })
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean installed) throws Exception {
                            // the row may show another app by now
                            if (TextUtils.equals(checkedAppid, appid)) {
                                // The open image is used when the app is installed, and the get
                                // image when it is not.
                                buttonClick.setBackgroundResource(installed ? R.drawable.moregame_dialog_open : R.drawable.moregame_dialog_get);
                            }
                        }
                    })
                    .subscribe();
        }
    }


    /**
     * Both callbacks run after the adapter has already opened the app or its link.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position, ViewHolder viewHolder, View view);

        void onButtonClicked(int position, ViewHolder viewHolder, View view);
    }

}
