/*
 * Checks that FieldDescriptor returns annotations looked up by their type, that building one
 * builder twice gives equal results, and that an annotated descriptor differs from a bare one with
 * the same name.
 */
package descriptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class FieldDescriptorTest {
    /**
     * Exists only so the test can read a real Deprecated instance by reflection.
     */
    @Deprecated
    private int marked;

    @Test
    public void keepsAnnotationsByType() throws Exception {
        Deprecated deprecated = getClass().getDeclaredField("marked").getAnnotation(Deprecated.class);
        FieldDescriptor.Builder builder = FieldDescriptor.builder("name").addAnnotation(deprecated);
        FieldDescriptor descriptor = builder.build();
        assertSame(deprecated, descriptor.getAnnotation(Deprecated.class));
        assertEquals(descriptor, builder.build());
        assertNotEquals(FieldDescriptor.create("name"), descriptor);
        assertNull(FieldDescriptor.create("name").getAnnotation(Deprecated.class));
    }
}
