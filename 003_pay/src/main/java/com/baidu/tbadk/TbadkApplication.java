/*
 * The application object, kept as a static singleton from onCreate on. It holds the current skin
 * type, a map from intent config classes to the activities they open, and the shop page address.
 * Pages read the skin through getInst on every resume.
 */
package com.baidu.tbadk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class TbadkApplication extends Application {

    /**
     * This is null until onCreate runs, so getInst called before that gives null.
     */
    private static TbadkApplication sInst;

    private final Map<Class<?>, Class<?>> mIntentClasses = new HashMap<Class<?>, Class<?>>();

    private int mSkinType = 0;

    public static TbadkApplication getInst() {
        return sInst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInst = this;
    }

    /**
     * Registers the activity that an intent config opens.
     */
    public void RegisterIntent(Class<?> configClass, Class<?> activityClass) {
        // A second registration for the same config class replaces the first, as HashMap.put does.
        mIntentClasses.put(configClass, activityClass);
    }

    /**
     * The signed-in account. Sign-in is not part of this program, so none is held.
     */
    public static String getCurrentAccount() {
        return null;
    }

    /** The shop page, opened after a payment. */
    public String gettShopUrl() {
        return TbConfig.SERVER_ADDRESS + "mo/shop";
    }

    /** 0 day, 1 night. */
    public int getSkinType() {
        return mSkinType;
    }

    public void setSkinType(int skinType) {
        mSkinType = skinType;
    }
}
