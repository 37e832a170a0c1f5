package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.norneno.presentation.utils.AppRequestManager;

/**
 * What Glide's annotation processor would generate for the app: Glide finds this class by name and
 * builds every request manager through its factory, so GlideApp can hand out AppRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return AppRequestManager::new;
    }
}
