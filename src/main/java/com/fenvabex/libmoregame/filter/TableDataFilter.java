/*
 * Removes every app that is already installed on the device from a collection of app entries,
 * changing the given collection in place.
 */
package com.fenvabex.libmoregame.filter;

import com.fenvabex.libmoregame.bean.AppInfoBean;
import com.fenvabex.libmoregame.utils.MoreGameUtils;

import java.util.Collection;
import java.util.Iterator;

public class TableDataFilter implements IDataFilter<AppInfoBean> {
    @Override
    public void filter(Collection<AppInfoBean> data) {
        Iterator<AppInfoBean> iterator = data.iterator();
        while (iterator.hasNext()) {
            AppInfoBean appInfoBean = iterator.next();
            String packageName = appInfoBean.getAppId();
            if (MoreGameUtils.isAppInstalled(packageName)) {
                // Removal goes through the iterator, because calling data.remove during iteration
                // throws ConcurrentModificationException on the standard fail-fast collections.
                iterator.remove();
            }
        }
    }
}
