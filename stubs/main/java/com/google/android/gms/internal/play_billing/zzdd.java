// Stand-in for the play_billing internals of the Play Billing client library (protobuf-lite runtime):
// zzdd, the generated-message base class.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated messages. A message answers the runtime's questions through zzy, whose
 * first argument selects the method (1 get-memoized, 2 set-memoized, 3 build-info, 4 new-instance,
 * 5 new-builder, 6 default-instance).
 */
public abstract class zzdd extends zzbm {
    private static final Map<Class<?>, zzdd> DEFAULT_INSTANCES = new ConcurrentHashMap<>();

    protected abstract Object zzy(int method, Object arg0, Object arg1);

    /**
     * Registers the default instance of a message class.
     */
    static <T extends zzdd> void zzt(Class<T> messageClass, T defaultInstance) {
        DEFAULT_INSTANCES.put(messageClass, defaultInstance);
    }

    /**
     * Returns a new builder of this message type.
     */
    final zzda zzh() {
        return (zzda) zzy(5, null, null);
    }

    /**
     * Returns a new, empty message of this message type.
     */
    final zzdd zzi() {
        return (zzdd) zzy(4, null, null);
    }

    /**
     * Bundles the message's schema description with its default instance.
     */
    static Object zzq(zzel defaultInstance, String info, Object[] objects) {
        return new MessageInfo(defaultInstance, info, objects);
    }

    /**
     * Returns an empty, frozen list.
     */
    static <E> zzdk<E> zzm() {
        return new ProtobufList<E>(new ArrayList<E>(), false);
    }

    /**
     * Returns a changeable copy of the list with room for twice its elements.
     */
    static <E> zzdk<E> zzn(zzdk<E> list) {
        int size = list.size();
        ArrayList<E> copy = new ArrayList<>(size == 0 ? 10 : size * 2);
        copy.addAll(list);
        return new ProtobufList<E>(copy, true);
    }

    /**
     * The schema description returned for method 3.
     */
    static final class MessageInfo {
        final zzel defaultInstance;
        final String info;
        final Object[] objects;

        MessageInfo(zzel defaultInstance, String info, Object[] objects) {
            this.defaultInstance = defaultInstance;
            this.info = info;
            this.objects = objects;
        }
    }

    /**
     * Repeated field backed by an ArrayList that refuses changes once frozen.
     */
    static final class ProtobufList<E> extends java.util.AbstractList<E> implements zzdk<E> {
        private final ArrayList<E> elements;
        private final boolean mutable;

        ProtobufList(ArrayList<E> elements, boolean mutable) {
            this.elements = elements;
            this.mutable = mutable;
        }

        @Override
        public boolean zzc() {
            return mutable;
        }

        @Override
        public E get(int index) {
            return elements.get(index);
        }

        @Override
        public int size() {
            return elements.size();
        }

        @Override
        public E set(int index, E element) {
            ensureMutable();
            return elements.set(index, element);
        }

        @Override
        public void add(int index, E element) {
            ensureMutable();
            elements.add(index, element);
        }

        @Override
        public E remove(int index) {
            ensureMutable();
            return elements.remove(index);
        }

        @Override
        public boolean addAll(Collection<? extends E> c) {
            ensureMutable();
            return elements.addAll(c);
        }

        private void ensureMutable() {
            if (!mutable) {
                throw new UnsupportedOperationException();
            }
        }
    }
}
