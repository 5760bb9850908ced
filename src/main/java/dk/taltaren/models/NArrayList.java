package dk.taltaren.models;

import java.util.ArrayList;
import java.util.Collection;

/**
 * An ArrayList that can be stamped when loaded and given a cache time in seconds, after which it
 * is outdated. A list with no cache time never becomes outdated.
 */
public class NArrayList<T> extends ArrayList<T>
{
    private long lastLoadedUnix;
    private long cacheTime;

    public NArrayList()
    {
    }

    /**
     * Replaces the contents with the source's elements.
     */
    public void setList(Collection<? extends T> source)
    {
        clear();
        addAll(source);
    }

    /**
     * Stamps the list as loaded now.
     */
    public void setLastLoadedUnix()
    {
        lastLoadedUnix = System.currentTimeMillis() / 1000;
    }

    public void setCacheTime(long seconds)
    {
        cacheTime = seconds;
    }

    public boolean isOutdated()
    {
        return cacheTime > 0 && System.currentTimeMillis() / 1000 - lastLoadedUnix > cacheTime;
    }
}
