package dk.taltaren.models;

import java.util.Collection;
import java.util.LinkedList;

/**
 * The LinkedList twin of NArrayList.
 */
public class NLinkedList<T> extends LinkedList<T>
{
    /**
     * Replaces the contents with the source's elements.
     */
    public void setList(Collection<? extends T> source)
    {
        clear();
        addAll(source);
    }

    /**
     * This list takes no cache time, so it never becomes outdated.
     */
    public boolean isOutdated()
    {
        return false;
    }
}
