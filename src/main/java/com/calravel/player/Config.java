package com.calravel.player;

/**
 * Engine settings.
 */
public final class Config {

    /**
     * Fixed values; only lowLatency comes from the builder.
     */
    public final int maxRetryAttemptsCount = 3;
    /** Milliseconds. */
    public final long timeToWaitBeforeConnectionRetry = 2000L;
    /** Small buffers, so live playback starts and stays closer to the live edge. */
    public final boolean lowLatency;

    private Config(Builder b) {
        lowLatency = b.lowLatency;
    }

    public static final class Builder {
        /**
         * False unless setLowLatency is called.
         */
        private boolean lowLatency;

        public Builder setLowLatency(boolean lowLatency) {
            this.lowLatency = lowLatency;
            return this;
        }

        public Config build() {
            return new Config(this);
        }
    }
}
