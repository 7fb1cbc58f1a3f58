/*
 * Immutable set of banner placement options built through the nested Builder: a parent view ID, an
 * insertion index, top and bottom offsets, and a list of classes the banner is limited to. build
 * hands the builder to the private constructor, which copies each value into a final field; the
 * getters only read them.
 */
package io.emma.android.model;

import androidx.annotation.IdRes;

import java.util.ArrayList;
import java.util.List;

public class EMMABannerParams {
    @IdRes
    private final int parentViewId;
    private final int indexIntoParent;
    private final int offsetTop;
    private final int offsetBottom;

    private final List<Class<?>> limitedTo;

    private EMMABannerParams(Builder builder) {
        this.parentViewId = builder.parentViewId;
        this.indexIntoParent = builder.indexIntoParent;
        this.offsetTop = builder.offsetTop;
        this.offsetBottom = builder.offsetBottom;
        // The list instance itself is kept, not a copy, so later changes to the list passed to
        // setLimitedTo show through getLimitedTo.
        this.limitedTo = builder.limitedTo;
    }

    public int getParentViewId() {
        return this.parentViewId;
    }

    public int getIndexIntoParent() {
        return this.indexIntoParent;
    }

    public int getOffsetTop() {
        return this.offsetTop;
    }

    public int getOffsetBottom() {
        return this.offsetBottom;
    }

    public List<Class<?>> getLimitedTo() {
        return this.limitedTo;
    }

    public static class Builder {
        /**
         * Defaults for unset options are -1 for the parent ID and both offsets, index 0, and an
         * empty list.
         */
        @IdRes
        private int parentViewId = -1;
        private int indexIntoParent = 0;
        private int offsetTop = -1;
        private int offsetBottom = -1;
        private List<Class<?>> limitedTo = new ArrayList<>();

        public Builder setParentViewId(@IdRes int parentViewId) {
            this.parentViewId = parentViewId;
            return this;
        }

        public Builder setIndexIntoParent(int indexIntoParent) {
            this.indexIntoParent = indexIntoParent;
            return this;
        }

        public Builder setOffsetTop(int offsetTop) {
            this.offsetTop = offsetTop;
            return this;
        }

        public Builder setOffsetBottom(int offsetBottom) {
            this.offsetBottom = offsetBottom;
            return this;
        }

        /**
         * Replaces the list rather than adding to it; passing null makes getLimitedTo return null.
         */
        public Builder setLimitedTo(List<Class<?>> limitedTo) {
            this.limitedTo = limitedTo;
            return this;
        }

        public EMMABannerParams build() { return new EMMABannerParams(this); }
    }
}
