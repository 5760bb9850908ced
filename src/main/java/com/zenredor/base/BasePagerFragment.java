package com.zenredor.base;

import com.zenredor.fragments.BaseFragmentNew;

/**
 * A page of the main screen's menu pager: told when the user turns to it.
 */
public abstract class BasePagerFragment extends BaseFragmentNew {

    public abstract void onPageSelected();
}
