/*
 * Binds public methods of a holder object into fixed numbered slots by name and parameter types,
 * then calls them by reflection. bindMethod must run for a slot before invoke uses it.
 */
package PelvaRia;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of a holder object through numbered slots bound by name and parameter types.
 */
public class BaseWriter {
    public static final Class INT_CLASS = int.class;
    public static final Class STRING_CLASS = String.class;

    private final Object holder;
    private final Method[] slots;

    public BaseWriter(Object holder, int slotCount) {
        this.holder = holder;
        this.slots = new Method[slotCount];
    }

    /** Throws NoSuchMethodException when the holder has no such public method. */
    protected void bindMethod(int slot, String name, Class[] parameterTypes) throws Exception {
        // getMethod finds only public methods, inherited ones included. A slot outside the array
        // throws ArrayIndexOutOfBoundsException.
        slots[slot] = holder.getClass().getMethod(name, parameterTypes);
    }

    /** Throws what the bound method throws. */
    protected Object invoke(int slot, Object... args) throws Exception {
        if (slots[slot] == null)
            throw new IllegalStateException("No method is bound to slot " + slot + ".");
        try {
            return slots[slot].invoke(holder, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            // The exception is unwrapped so callers see the bound method's own exception; a cause
            // that is an Error stays wrapped.
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }
}
