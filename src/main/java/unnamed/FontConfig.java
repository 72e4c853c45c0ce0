/*
 * Finds the emoji font provider by querying content providers for the load-emoji-font intent,
 * keeping only those that belong to system apps. It builds a FontRequest from the first such
 * provider's authority, package name and signing certificates. Because the result is a
 * FontRequestEmojiCompatConfig, EmojiCompat can fetch the font from that provider. The loader
 * field exposes the config's metadata loader, read once at construction after super has set it up.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.FontRequestEmojiCompatConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The emoji font config of the device's default (system) emoji font provider, with its metadata
 * loader at hand.
 */
public final class FontConfig extends FontRequestEmojiCompatConfig {
    public final EmojiCompat.MetadataRepoLoader loader;

    public FontConfig(Context context, FontRequest request) {
        super(context, request);
        this.loader = getMetadataRepoLoader();
    }

    /** The config for the system app answering androidx.content.action.LOAD_EMOJI_FONT, or null. */
    public static FontConfig findFontConfig(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> providers = packageManager.queryIntentContentProviders(new Intent("androidx.content.action.LOAD_EMOJI_FONT"), 0);
        for (ResolveInfo info : providers) {
            ProviderInfo provider = info.providerInfo;
            // Providers with missing info, or whose app lacks the system flag, are skipped, so
            // only apps installed as part of the system image are considered.
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                continue;
            }
            try {
                // All of the package's signatures become one certificate set, the single entry in
                // the list that is passed to FontRequest.
                Signature[] signatures = packageManager.getPackageInfo(provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                List<byte[]> certificates = new ArrayList<>();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                // The query string is the font name the provider is asked for.
                FontRequest request = new FontRequest(provider.authority, provider.packageName, "emojicompat-emoji-font",
                        Collections.singletonList(certificates));
                // The first qualifying system provider wins, and later ones are never examined.
                return new FontConfig(context, request);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is gone between the query and this lookup, null is returned at
                // once rather than trying the next provider.
                return null;
            }
        }
        // Null when no system provider answers the intent, so callers must handle a missing
        // config.
        return null;
    }
}
