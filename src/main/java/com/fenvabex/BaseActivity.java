/*
 * Base activity for the game. It builds the WJUtils helper in onCreate, then starts it and has it
 * set up ads, in-app purchases and the splash screen in that order. Each later lifecycle event and
 * activity result is forwarded to that same helper instance. It also answers the WJUtilsInterface
 * callbacks, mostly with no-op or "not handled" defaults. Handler messages 45 to 48 are routed to
 * LBTalking voice recording, and its playback events are reported back to native code.
 */
package com.fenvabex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.fenvabex.game.R;
import com.libiitech.LBTalking;
import com.umeng.analytics.MobclickAgent;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

public abstract class BaseActivity<T extends WJUtils> extends CocosDelegateActivity implements WJUtilsInterface {

    /**
     * Stays null until onCreate assigns it; only onAttachFragment and onBackPressed check for
     * null, so the other overrides rely on onCreate having run first.
     */
    private T wjutils;
    protected abstract T getWJUtilsInstance();
    protected abstract void initAD(T wjutils);
    protected abstract void initIap(T wjutils);
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Fragments can attach before onCreate has assigned the helper, hence the null check.
        if (wjutils != null) wjutils.onAttachFragment(fragment);
    }
    ////生命周期-APP LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wjutils = getWJUtilsInstance();
        // start(this) runs before the ad, IAP and splash setup, so each of those receives a helper
        // that is already bound to this activity.
        wjutils.start(this);
        initAD(wjutils);
        initIap(wjutils);
        startSplash(wjutils);
    }

    protected void startSplash(T wjutils) {
        boolean isShowHealthTips = getResources().getBoolean(R.bool.fenvabex_health_notice_switch);
        String gameCode = getResources().getString(R.string.fenvabex_game_code);
        boolean showGameCode = getResources().getBoolean(R.bool.fenvabex_game_code_switch);

        //开始播放声音
        wjutils.playFenvabexSound();

        // The game code is passed only when its switch is on; otherwise null is passed.
        wjutils.showSplashView(0, isShowHealthTips, showGameCode ? gameCode : null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session continue interval is 30 000 ms.
        wjutils.onStart();

        //友盟
        MobclickAgent.setSessionContinueMillis(1000 * 30); /* set time how long one session method end to new session method begin */
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override

    protected void onResume() {
        super.onResume();
        wjutils.onResume();

        //友盟
        MobclickAgent.onResume(this);        //umeng,config-session.
    }

    @Override
    protected void onPause() {
        // The helper is paused before the superclass pauses, and the same order is used in onStop.
        wjutils.onPause();
        super.onPause();

        //友盟
        MobclickAgent.onPause(this);        //umeng,config-session.
    }

    @Override
    protected void onStop() {
        wjutils.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // A failure in the helper's teardown is only logged, so super.onDestroy and the process
        // kill still run.
        try {
            wjutils.unRegisterIap();
            wjutils.onDestroy();
        }catch(Exception e){
            e.printStackTrace();
            Log.e("WJUtils", "ERROR: Game Exit Failed.");
        }

        super.onDestroy();
        // Ending the process means nothing from this activity survives the destroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the helper; super.onActivityResult is not called.
        wjutils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // A return of "1" means the helper consumed the key. Any other value, or a null helper,
        // falls back to the default back behaviour.
        if(wjutils == null || !"1".equals(wjutils.onBackKeyPressed()))
            super.onBackPressed();

    }
    ///////////WJUtilsInterface 的监听////////////////////////////////
    @Override
    public Activity getActivity(){
        return this;
    }

    @Override
    public RelativeLayout getLayout(){
        return wjutils.getAbsLayout();
    }

    @Override
    public void iapSuccess(String productId) {
    }

    @Override
    public void moregameDialogOpened(){
    }

    @Override
    public void moregameAppClicked(String packageName){
    }


    @Override
    public boolean onShowARCameraDialog(Uri uri, String param) {
        return false;
    }

    @Override
    public boolean onBeforeShowARDialogPrompt(String param) {
        return false;
    }

    @Override
    public boolean onARCameraComplete(String param) {
        return false;
    }

    @Override
    public String onBeforeHandleRetStringMessage(int what, String value) {
        return null;
    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        // Returning true tells the caller the message was consumed by the talking handler.
        return handleMessageForTalking(msg);
    }

    @Override
    public boolean isUnity()
    {
        return false;
    }

    @Override
    public void unityCallback(int tag, String value, int actionType)
    {
    }
    /////////////////////////////////////////////////////
    // 45: start record, 46: stop record, 47: play last record, 48: stop playing
    private boolean handleMessageForTalking(Message msg){
        boolean ret = true;
        // The param string must be non-null for codes 45, 47 and 48, which read or parse it.
        String param = msg.getData().getString("param");
        switch(msg.what){
            case 45:
                talkingStartRecord(param);
                break;
            case 46:
                LBTalking.getInstance().stopRecord();
                break;
            case 47:
                talkingStartPlayLast(param);
                break;
            case 48:
                // Any value other than "0" passes true to stopPlaying.
                LBTalking.getInstance().stopPlaying(!param.equals("0"));
                break;

            default:
                ret = false;
                break;
        }
        return ret;
    }

    void talkingStartRecord(String param){
        // The callback is replaced on every recording start. Each playback event is forwarded to
        // native code as a fixed string.
        LBTalking.getInstance().setCallback(new LBTalking.Callback() {
            @Override
            public void onTalkingPlayingStarted() {
                WJUtils.call_cpp_back("started");
            }

            @Override
            public void onTalkingPlayingStoped() {
                WJUtils.call_cpp_back("stoped");
            }

            @Override
            public void onTalkingPlayingBlowed() {
                WJUtils.call_cpp_back("haveSound");
            }

        });

        // Packages whose name contains this text use blow detection only, and the param string is
        // ignored.
        if(getPackageName().contains("com.fenvabex.candycarnival"))
        {
            LBTalking.getInstance().startRecordForBlowCheck();
        }
        else
        {
            // The param string holds five comma-separated fields: tempo, rate, pitch, an auto flag
            // ("1" means true) and a volume. For example, "1.0,1.0,1.2,1,0.5" gives pitch 1.2,
            // flag true and volume 0.5. Fewer than five fields throws while indexing.
            String[] values = param.split(",");
            if(values != null && values.length>0){
                float tempo = Float.parseFloat(values[0]);
                float rate = Float.parseFloat(values[1]);
                float pitch = Float.parseFloat(values[2]);
                boolean autoStopOrPlayInstantly = values[3].equals("1");
                float autoPlayBlowedVolume = Float.parseFloat(values[4]);

                LBTalking.getInstance().startRecord(tempo,rate,pitch,autoStopOrPlayInstantly,autoPlayBlowedVolume);
            }
        }

    }

    void talkingStartPlayLast(String param){
        // The param string must parse as a float, for example "0.8".
        float gameVolume = Float.parseFloat(param);
        LBTalking.getInstance().playLastRecord(gameVolume);
    }
}
