package app.bindings;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import fc.b_2;

public class BindingRegistry {

    private final Map<Class, b_2> bindings = new HashMap<>();

    /**
     * Only one factory is kept per type: if two bindings share a type, the one iterated last
     * replaces the earlier.
     */
    public BindingRegistry(Set<Binding> bindingsSet) {

        for (Binding binding : bindingsSet) {
            bindings.put(binding.getType(), binding.getFactory());
        }

    }

    static public class Binding<T> {

        private final Class<T> type;
        private final b_2 factory;

        public Binding(Class<T> type, b_2 factory) {
            this.type = type;
            this.factory = factory;
        }

        final b_2 getFactory() {
            return factory;
        }

        final Class<T> getType() {
            return type;
        }

    }

}
