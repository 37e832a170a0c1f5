/*
 * Offers static entry points that call Glide.with for a Context, FragmentActivity or View and cast
 * the returned manager to AppRequestManager. The cast throws ClassCastException whenever Glide
 * returns a plain RequestManager.
 */
package com.norneno.presentation.utils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public final class GlideApp {

    @NonNull
    public static AppRequestManager with(@NonNull Context context) {
        return (AppRequestManager) Glide.with(context);
    }

    @NonNull
    public static AppRequestManager with(@NonNull FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

    @NonNull
    public static AppRequestManager with(@NonNull View view) {
        return (AppRequestManager) Glide.with(view);
    }
}
