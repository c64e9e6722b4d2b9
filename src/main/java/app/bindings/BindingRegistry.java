/*
 * Turns a set of bindings into a lookup from class to the Provider that supplies it, filled once
 * in the constructor and never changed afterwards.
 */
package app.bindings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public class BindingRegistry {

    private final Map<Class, Provider> bindings = new HashMap<>();

    public BindingRegistry(Set<Binding> bindingsSet) {

        for (Binding binding : bindingsSet) {
            // A type bound twice keeps whichever binding the set iterates last.
            bindings.put(binding.getType(), binding.getFactory());
        }

    }

    static public class Binding<T> {

        private final Class<T> type;
        private final Provider factory;

        public Binding(Class<T> type, Provider factory) {
            this.type = type;
            this.factory = factory;
        }

        final Provider getFactory() {
            return factory;
        }

        final Class<T> getType() {
            return type;
        }

    }

}
