/*
 * Immutable value holding the left, top and right edges of a scan area, created only through the
 * nested Builder because the constructor is private; the getters return the values fixed at build
 * time.
 */
package com.seldevan.scancard.ethio.telecom.others;

public class ScanBounds {

    private final int left;

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getLeft() {
        return left;
    }

    private final int top;
    private final int right;

    private ScanBounds(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
    }

    /**
     * Collects edges through chained setters that each return the same builder; any edge left
     * unset is 0, and build may be called again to make further instances.
     */
    public static class Builder {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public ScanBounds build() {

            return new ScanBounds( left, top, right, bottom);
        }

        public Builder setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public Builder setTop(int top) {
            this.top = top;
            return this;
        }

        public Builder setRight(int right) {
            this.right = right;
            return this;
        }

        public Builder setLeft(int left) {
            this.left = left;
            return this;
        }


    }
}
