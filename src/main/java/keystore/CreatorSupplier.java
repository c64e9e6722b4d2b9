/*
 * Fallback creator passed to InstanceCreator.create in KeyStoreProvider, always producing a
 * NullKeyStoreCreator.
 */
package keystore;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CreatorSupplier extends Lambda implements Function0 {
    public static final CreatorSupplier INSTANCE = new CreatorSupplier();


    CreatorSupplier() {
        // Arity 0 matches Function0.
        super(0);
    }

    @Override
    public final KeyStoreCreator invoke() {
        return new NullKeyStoreCreator();
    }
}
