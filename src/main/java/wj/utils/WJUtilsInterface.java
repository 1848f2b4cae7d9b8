/*
 * Hooks the game's Activity hands to WJUtils: its Activity and root RelativeLayout, notices of
 * purchases and more-games events, the AR camera steps, chances to handle or rewrite engine
 * messages first, and the Unity flag with its callback path.
 */
package wj.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;
import android.widget.RelativeLayout;

/**
 * 游戏的 Activity 交给 WJUtils 的接口.
 */
public interface WJUtilsInterface {

    Activity getActivity();

    RelativeLayout getLayout();

    void iapSuccess(String productId);

    void moregameDialogOpened();

    void moregameAppClicked(String packageName);

    boolean onShowARCameraDialog(Uri uri, String param);

    boolean onBeforeShowARDialogPrompt(String param);

    boolean onARCameraComplete(String param);

    String onBeforeHandleRetStringMessage(int what, String value);

    boolean onBeforeHandleMessage(Message msg);

    boolean isUnity();

    void unityCallback(int tag, String value, int actionType);
}
