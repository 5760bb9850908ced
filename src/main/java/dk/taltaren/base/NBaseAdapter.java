package dk.taltaren.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * A BaseAdapter with a context and an inflater. The constructor calls setList, so a subclass
 * creates its list there.
 */
public abstract class NBaseAdapter extends BaseAdapter
{
    protected Context mContext;
    protected LayoutInflater inflater;

    public NBaseAdapter(Context context)
    {
        mContext = context;
        inflater = LayoutInflater.from(context);
        setList();
    }

    protected abstract void setList();

    public Context getContext()
    {
        return mContext;
    }
}
