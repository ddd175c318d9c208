package app.media;

/** Platform attribute ids the delegate reads from the theme. */
class AttrIds {

    static class ThemeStyleable {
        // Ascending, as obtainStyledAttributes needs; the indices below follow this order.
        static final int[] Theme = {
                android.R.attr.windowNoTitle,
                android.R.attr.windowIsFloating,
                android.R.attr.windowActionBar,
                android.R.attr.windowActionModeOverlay,
                android.R.attr.windowActionBarOverlay,
        };
        /**
         * These indices must move with the Theme array; reordering one without the other reads the
         * wrong attribute.
         */
        static final int Theme_windowNoTitle = 0;
        static final int Theme_android_windowIsFloating = 1;
        static final int Theme_windowActionBar = 2;
        static final int Theme_windowActionModeOverlay = 3;
        static final int Theme_windowActionBarOverlay = 4;
    }

    /**
     * Ids read on their own, outside the Theme array.
     */
    static class CommonAttrs {
        static final int homeAsUpIndicator = android.R.attr.homeAsUpIndicator;
    }
}
