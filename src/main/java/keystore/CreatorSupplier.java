package keystore;

import functions.Function0;
import internal.Lambda;

/**
 * Each invocation gives a new NullKeyStoreCreator. The single shared instance is INSTANCE.
 */
final class CreatorSupplier extends Lambda implements Function0 {
    public static final CreatorSupplier INSTANCE = new CreatorSupplier();


    CreatorSupplier() {
        super(0);
    }

    @Override
    public final KeyStoreCreator invoke() {
        return new NullKeyStoreCreator();
    }
}
