package tortenia.com.struct;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The @StructField instance fields of a @StructClass object, by ascending order. Static fields
 * and fields without the annotation are not part of the frame.
 */
class StructFields {

    static List<Field> of(Object object) throws StructException {
        if (object == null || !object.getClass().isAnnotationPresent(StructClass.class))
            throw new StructException("not a @StructClass object");
        List<Field> fields = new ArrayList<>();
        for (Field field : object.getClass().getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(StructField.class)) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        Collections.sort(fields, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                return Integer.compare(a.getAnnotation(StructField.class).order(), b.getAnnotation(StructField.class).order());
            }
        });
        return fields;
    }
}
