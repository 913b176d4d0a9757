/*
 * Gathers one-line static wrappers around Android platform calls: waiting on a sync fence,
 * building package-manager query flags, registering a back callback, configuring ImageReader and
 * SurfaceControl builders, and turning off automatic handwriting on a view. The class keeps no
 * state. The builder helpers change the builder they are given, so a caller creates one with
 * newImageReaderBuilder and then applies the setters it needs to that same instance.
 */
package compat;

import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.hardware.SyncFence;
import android.media.ImageReader;
import android.view.SurfaceControl;
import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public abstract class PlatformCompat {
    /**
     * Blocks the calling thread until the fence signals, with no timeout.
     */
    public static void awaitFence(SyncFence syncFence) {
        syncFence.awaitForever();
    }

    public static PackageManager.ApplicationInfoFlags applicationInfoFlags() {
        return PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA);
    }

    public static PackageManager.PackageInfoFlags packageInfoFlags() {
        return PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS);
    }

    public static PackageManager.ResolveInfoFlags resolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
    }

    /**
     * A flag value of zero requests no lookup options, unlike resolveInfoFlags, which limits
     * matches to default activities.
     */
    public static PackageManager.ResolveInfoFlags defaultResolveInfoFlags() {
        return PackageManager.ResolveInfoFlags.of(0L);
    }

    public static void registerBackCallback(OnBackInvokedDispatcher onBackInvokedDispatcher, OnBackInvokedCallback onBackInvokedCallback) {
        onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, onBackInvokedCallback);
    }

    public static void noop() {
    }

    /**
     * Caps how many images the reader may hold at once; this and setFourImages set the same field,
     * so whichever is called later wins.
     */
    public static void setSevenImages(ImageReader.Builder builder) {
        builder.setMaxImages(7);
    }

    public static ImageReader.Builder newImageReaderBuilder(int width, int height) {
        return new ImageReader.Builder(width, height);
    }

    public static void setPrivateImageFormat(ImageReader.Builder builder) {
        builder.setImageFormat(ImageFormat.PRIVATE);
    }

    public static void setDefaultUsage(ImageReader.Builder builder) {
        builder.setUsage(HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
    }

    public static void setFourImages(ImageReader.Builder builder) {
        builder.setMaxImages(4);
    }

    public static void makeNotHidden(SurfaceControl.Builder builder) {
        builder.setHidden(false);
    }

    public static void disableAutoHandwriting(View view) {
        view.setAutoHandwritingEnabled(false);
    }
}
