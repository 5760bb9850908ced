package dk.taltaren.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that inflates getLayoutResource() into parentView, hands it to initResources, and
 * calls setFragment each time it resumes.
 */
public abstract class NBaseFragment extends Fragment
{
    protected View parentView;
    protected LayoutInflater inflater;
    /**
     * True only between onResume and onPause.
     */
    protected boolean isResumed;

    public abstract int getLayoutResource();

    public abstract void initResources(View parentView);

    public abstract void setFragment();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        parentView = inflater.inflate(getLayoutResource(), container, false);
        initResources(parentView);
        return parentView;
    }

    @Override
    public void onResume()
    {
        // Set before setFragment() runs, so setFragment() sees the fragment as resumed.
        isResumed = true;
        super.onResume();
        setFragment();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isResumed = false;
    }

    public boolean isResumedOnly()
    {
        return isResumed;
    }

    /**
     * Lets the fragment handle the back button; true when it did.
     */
    public boolean onBackClicked()
    {
        return false;
    }
}
