/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (org.cocos2dx.lib), which ships with the engine and its
 * native library and cannot be had here. It renders nothing: it only builds the frame the game's Android shell
 * expects — mFrameLayout as the content view, child 0 the engine's edit-box placeholder, then the view that stands
 * where the engine's GL surface would be (getGLSurfaceView()). The game's own calls come from the engine script of
 * the README instead of the native engine.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {

    protected FrameLayout mFrameLayout = null;
    private View mGLSurfaceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void init() {
        ViewGroup.LayoutParams matchParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(matchParent);

        // the engine's edit box, hidden until the game asks for text input
        EditText editBox = new EditText(this);
        editBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFrameLayout.addView(editBox);

        // where the engine's GL surface would draw the game
        mGLSurfaceView = new View(this);
        mFrameLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(mFrameLayout);
    }

    public View getGLSurfaceView() {
        return mGLSurfaceView;
    }
}
