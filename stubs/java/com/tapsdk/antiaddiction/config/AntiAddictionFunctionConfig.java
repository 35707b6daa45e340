// Stand-in for the anti-addiction kit's function config (an outside verification service). The
// stand-in kit has no payment, online-time or account features, so the switches are not kept.
package com.tapsdk.antiaddiction.config;

public class AntiAddictionFunctionConfig {
    public static class Builder {
        public Builder enablePaymentLimit(boolean enable) {
            return this;
        }

        public Builder enableOnLineTimeLimit(boolean enable) {
            return this;
        }

        public Builder showSwitchAccount(boolean show) {
            return this;
        }

        public AntiAddictionFunctionConfig build() {
            return new AntiAddictionFunctionConfig();
        }
    }
}
