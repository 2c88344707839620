// Stand-in for the Toutiao (Pangle) SDK's AdSlot (com.bytedance.sdk.openadsdk), for building and running without the real SDK.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    final String codeId;
    final int imageWidth;
    final int imageHeight;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
    }

    public static class Builder {

        private String codeId;
        private int imageWidth;
        private int imageHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            imageWidth = width;
            imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
