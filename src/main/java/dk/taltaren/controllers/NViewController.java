/*
 * Copies a view's four paddings into an NViewPadding and writes them back, so callers can save
 * paddings and restore them later.
 */
package dk.taltaren.controllers;

import android.view.View;

import dk.taltaren.utils.NViewPadding;

public class NViewController
{
    public static NViewPadding getPaddings(View view)
    {
        return new NViewPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
    }

    public static void setPaddings(View view, NViewPadding padding)
    {
        view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }
}
