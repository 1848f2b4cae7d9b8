/*
 * Supplies an LBGoogleFamilyUtils object to the BaseActivity hooks, using it only to register
 * in-app purchases and leaving ad setup empty.
 */
package com.fenvabex;

import com.fenvabex.utils.LBGoogleFamilyUtils;

public class AppActivity extends BaseActivity<LBGoogleFamilyUtils>  {
    @Override
    protected LBGoogleFamilyUtils getWJUtilsInstance() {
        // Each call builds a fresh instance rather than reusing one.
        return new LBGoogleFamilyUtils();
    }

    @Override
    protected void initAD(LBGoogleFamilyUtils wjutils) {

    }

    @Override
    protected void initIap(LBGoogleFamilyUtils wjutils) {
        wjutils.registerIap();
    }

}
