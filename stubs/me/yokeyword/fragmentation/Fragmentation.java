// Stand-in for me.yokeyword.fragmentation.Fragmentation (Fragmentation 1.x, not served): keeps the installed settings.
package me.yokeyword.fragmentation;

public class Fragmentation {
    public static final int NONE = 0;
    public static final int SHAKE = 1;
    public static final int BUBBLE = 2;

    private static volatile Fragmentation sInstance;
    private final boolean mDebug;
    private final int mMode;

    private Fragmentation(FragmentationBuilder builder) {
        mDebug = builder.debug;
        mMode = builder.mode;
    }

    public static FragmentationBuilder builder() {
        return new FragmentationBuilder();
    }

    public static class FragmentationBuilder {
        private boolean debug;
        private int mode = BUBBLE;

        public FragmentationBuilder stackViewMode(int mode) {
            this.mode = mode;
            return this;
        }

        public FragmentationBuilder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * Only stores the settings; no debug stack view, bubble or shake is shown, unlike the
         * library.
         */
        public Fragmentation install() {
            sInstance = new Fragmentation(this);
            return sInstance;
        }
    }
}
