// Stand-in for AndroidAutoSize's AutoSizeConfig (me.jessyan.autosize), written from this app's callers.
package me.jessyan.autosize;

/**
 * Holds the AutoSize settings the app sets; nothing here rescales the screen.
 */
public final class AutoSizeConfig {
    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();
    private boolean mCustomFragment;

    private AutoSizeConfig() {
    }

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * 是否让 Fragment 也能自定义适配参数 (CustomAdapt)
     */
    public AutoSizeConfig setCustomFragment(boolean customFragment) {
        mCustomFragment = customFragment;
        return this;
    }
}
