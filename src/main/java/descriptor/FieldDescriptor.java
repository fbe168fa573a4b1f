/*
 * Holds a field name together with the annotations attached to it, each stored under its
 * annotation type. A Builder collects annotations one by one, and build copies them into an
 * unmodifiable map, so later builder calls leave an already built descriptor unchanged; create
 * gives a descriptor with no annotations. Equality and hash code cover both the name and the
 * annotation map, so two descriptors with the same name but different annotations are not equal.
 */
package descriptor;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class FieldDescriptor {
    private final String name;
    private final Map<Class<?>, Object> properties;

    private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
        this.name = name;
        this.properties = properties;
    }

    public static FieldDescriptor.Builder builder(String name) {
        return new FieldDescriptor.Builder(name);
    }

    public static FieldDescriptor create(String name) {
        return new FieldDescriptor(name, Collections.emptyMap());
    }

    public String getName() {
        return this.name;
    }

    public <T extends Annotation> T getAnnotation(Class<T> annotationType) {
        // The unchecked cast holds because addAnnotation stores each annotation under its own
        // annotationType(). Returns null when no annotation of the requested type was added.
        return (T) this.properties.get(annotationType);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FieldDescriptor)) {
            return false;
        } else {
            FieldDescriptor descriptor = (FieldDescriptor) other;
            return this.name.equals(descriptor.name) && this.properties.equals(descriptor.properties);
        }
    }

    @Override
    public int hashCode() {
        int hash = this.name.hashCode();
        hash = 31 * hash + this.properties.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "FieldDescriptor{name=" + this.name + ", properties=" + this.properties.values() + "}";
    }

    public static final class Builder {
        private final String name;
        private Map<Class<?>, Object> annotations = null;

        Builder(String name) {
            this.name = name;
        }

        public FieldDescriptor build() {
            // The map is copied before it is wrapped, so this descriptor does not change if
            // addAnnotation is called on the builder again. A builder that never received an
            // annotation yields the shared empty map.
            return new FieldDescriptor(this.name, this.annotations == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(this.annotations)));
        }

        public <T extends Annotation> FieldDescriptor.Builder addAnnotation(T annotation) {
            if (this.annotations == null) {
                this.annotations = new HashMap<>();
            }

            // Keyed by annotationType(), so adding a second annotation of the same type replaces
            // the first. A null annotation throws NullPointerException here.
            this.annotations.put(annotation.annotationType(), annotation);
            return this;
        }
    }
}
