/*
 * Gives fragments built on NBaseFragment typed access to their host: both accessors cast
 * getActivity() to MainFragmentActivity, and getContainerId asks that activity for its fragment
 * container resource.
 */
package com.zenredor.base;

import com.zenredor.MainFragmentActivity;

import dk.taltaren.base.NBaseFragment;

public abstract class BaseFragment extends NBaseFragment {

    @Override
    public void onResume() {
        super.onResume();

    }

    protected MainFragmentActivity getMainFragmentActivity() {
        return (MainFragmentActivity)getActivity();
    }

    protected MainFragmentActivity getTopActivity() {
        return (MainFragmentActivity)getActivity();
    }

    protected int getContainerId() {
        // Any exception, such as a null activity when detached or a host of another type, yields 0
        // instead of a resource id.
        try {
            return ((MainFragmentActivity)getActivity()).getFragmentResource();
        } catch (Exception e) {
            return 0;
        }
    }
}
