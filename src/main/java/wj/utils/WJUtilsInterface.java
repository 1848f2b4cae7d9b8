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

    boolean onShowARCameraDialog(Uri paramUri, String strParam);

    boolean onBeforeShowARDialogPrompt(String str);

    boolean onARCameraComplete(String paramString);

    String onBeforeHandleRetStringMessage(int what, String p);

    boolean onBeforeHandleMessage(Message msg);

    boolean isUnity();

    void unityCallback(int what, String msg, int error);
}
