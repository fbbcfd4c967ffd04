package com.quamevan.player.common;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills view fields from a layout by reflection. A field gets a view when it carries
 * {@link BindView}, or, without the annotation, when its name is the name of an id (the field
 * radio_group takes R.id.radio_group). Fields with no such id, ids the layout does not hold and
 * views of another type are skipped, leaving the field as it was.
 */
public class ViewUtils {

    public static SparseArray<Field> bindViews(Activity activity, Object target) {
        return bindViews(activity.getWindow().getDecorView(), target);
    }

    /**
     * Returns the fields found, keyed by view id, so that holders of one class can bind later
     * views with {@link #bindViews(View, Object, SparseArray)} without looking them up again.
     */
    public static SparseArray<Field> bindViews(View root, Object target) {
        SparseArray<Field> fields = findViewFields(target.getClass());
        bindViews(root, target, fields);
        return fields;
    }

    public static void bindViews(View root, Object target, SparseArray<Field> fields) {
        for (int i = 0; i < fields.size(); i++) {
            View view = root.findViewById(fields.keyAt(i));
            Field field = fields.valueAt(i);
            if (view != null && field.getType().isInstance(view)) {
                try {
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Walks the class and its superclasses up to the first framework class; a subclass field
     * wins over a superclass field with the same id.
     */
    private static SparseArray<Field> findViewFields(Class<?> cls) {
        SparseArray<Field> fields = new SparseArray<>();
        for (Class<?> c = cls; c != null && !isFrameworkClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                BindView bindView = field.getAnnotation(BindView.class);
                int id = bindView != null ? bindView.value() : getIdByName(field.getName());
                if (id != 0 && fields.indexOfKey(id) < 0) {
                    field.setAccessible(true);
                    fields.put(id, field);
                }
            }
        }
        return fields;
    }

    private static boolean isFrameworkClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("kotlin.");
    }

    /**
     * All R classes of the app share one id namespace, so this package's R answers for every
     * layout. 0 when no id has the name.
     */
    private static int getIdByName(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }

    /**
     * The activity a context belongs to, looking through ContextWrappers; null for the
     * application context or a null context.
     */
    public static Activity getActivityFromContext(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
