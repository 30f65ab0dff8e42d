/*
 * A base page that reapplies the skin whenever it returns to the front with a skin type other than
 * the one it last applied. It also offers short toasts and sends messages through the shared
 * MessageManager.
 */
package com.baidu.tbadk;

import android.app.Activity;
import android.widget.Toast;

import com.baidu.adp.framework.MessageManager;
import com.baidu.adp.framework.message.HttpMessage;

public class BaseActivity extends Activity {

    /** The skin type last applied; -1 until the first one. */
    private int mSkinType = -1;

    @Override
    protected void onResume() {
        super.onResume();
        int skinType = TbadkApplication.getInst().getSkinType();
        // mSkinType starts at -1, so the first resume calls onChangeSkinType unless the
        // application's skin type is itself -1. Later resumes call it only after setSkinType has
        // changed the value.
        if (skinType != mSkinType) {
            mSkinType = skinType;
            onChangeSkinType(skinType);
        }
    }

    /**
     * Called when the page comes to the front with another skin type than it last applied.
     */
    protected void onChangeSkinType(int skinType) {
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void sendMessage(HttpMessage message) {
        MessageManager.getInstance().sendMessage(message);
    }
}
