/*
 * Builds alert dialogs for a full-screen game that keep the navigation bar hidden while they are
 * shown.
 */
package com.fenvabex.utils.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 显示时不唤出导航栏的对话框: 游戏全屏沉浸, 弹框时保持隐藏导航栏.
 */
public final class NoNavigationDialog {

    private NoNavigationDialog() {
    }

    public static class MyBuilder extends AlertDialog.Builder {

        private final Activity activity;

        public MyBuilder(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            Window window = dialog.getWindow();
            // Without a window there is nothing to adjust, so the dialog is shown as usual.
            if (window == null) {
                dialog.show();
                return dialog;
            }
            // 先不获取焦点, 让窗口沿用游戏的沉浸模式, 显示后再恢复.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            // Copies the activity's system UI flags and adds hide-navigation with sticky immersive
            // mode, so the dialog window matches the game's full-screen state.
            window.getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Focus is restored only after the flags are set, so the buttons can take input.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return dialog;
        }
    }
}
