package com.norneno.presentation.utils;

import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * These overrides only narrow the return type to AppRequestOptions, so option chains keep this
 * type. Each cast throws ClassCastException if the inherited method returns an instance of another
 * class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {

    /**
     * Unlike the other overrides, this one returns this itself rather than whatever the inherited
     * call returns.
     */
    @NonNull
    @Override
    public AppRequestOptions M() {
        super.M();
        return this;
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions O() {
        return (AppRequestOptions) super.O();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions P() {
        return (AppRequestOptions) super.P();
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions b(boolean flag) {
        return (AppRequestOptions) super.b(flag);
    }

    @CheckResult
    @NonNull
    @Override
    public AppRequestOptions g() {
        return (AppRequestOptions) super.g();
    }

    /**
     * The cast holds only while the inherited clone keeps this object's runtime class.
     */
    @CheckResult
    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    /**
     * The 0 to 1 range is a lint annotation only. Nothing here checks the value at runtime.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions diskCacheStrategy(@NonNull DiskCacheStrategy diskCacheStrategy) {
        return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions priority(@NonNull Priority priority) {
        return (AppRequestOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions a(boolean flag) {
        return (AppRequestOptions) super.a(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions override(int width, int height) {
        return (AppRequestOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions a(@NonNull com.bumptech.glide.load.f_2 option) {
        return (AppRequestOptions) super.a(option);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> AppRequestOptions set(@NonNull Option<Y> option, @NonNull Y value) {
        return (AppRequestOptions) super.set(option, value);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions decode(@NonNull Class<?> resourceClass) {
        return (AppRequestOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.downsample(strategy);
    }

    /**
     * Non-negative is a lint annotation only. A negative value is passed on unchecked.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions a(@IntRange(from = 0) int value) {
        return (AppRequestOptions) super.a(value);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions a(@NonNull Transformation<Bitmap> transformation) {
        return (AppRequestOptions) super.a(transformation);
    }

    /**
     * Accepts options of any BaseRequestOptions subtype. Only the returned object is cast.
     */
    @NonNull
    @CheckResult
    @Override
    public AppRequestOptions apply(@NonNull BaseRequestOptions<?> options) {
        return (AppRequestOptions) super.apply(options);
    }

    @NonNull
    @Override
    public AppRequestOptions a() {
        return (AppRequestOptions) super.a();
    }
}
