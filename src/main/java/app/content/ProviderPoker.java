package app.content;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * Pokes the content provider of one authority: the given string is handed to the provider's
 * call method as its argument.
 */
public class ProviderPoker {

    private static final String METHOD = "poke";

    private final ContentResolver resolver;
    private final Uri providerUri;

    private ProviderPoker(ContentResolver resolver, Uri providerUri) {
        this.resolver = resolver;
        this.providerUri = providerUri;
    }

    public static ProviderPoker forHost(Context context, String host) {
        Uri providerUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(host).build();
        return new ProviderPoker(context.getContentResolver(), providerUri);
    }

    /**
     * Throws IllegalArgumentException when no provider has the authority.
     */
    public void poke(String argument) {
        resolver.call(providerUri, METHOD, argument, null);
    }
}
