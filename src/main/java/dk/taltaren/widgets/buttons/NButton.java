/*
 * A Button subclass that changes its look while a finger is on it. The look can be background
 * colour, background alpha, a dark or white tint over the background, text colour, or a compound
 * drawable's alpha or tint. Each no-event setSelectedState... method installs a touch listener
 * that passes every MotionEvent to the matching overload taking the event. Those overloads share
 * one rule: ACTION_DOWN applies the pressed look and sets isClicked, ACTION_MOVE keeps it only
 * while isClicked and the point is inside the view, and every other case clears isClicked and
 * restores the normal look. A view holds one touch listener, so each setter replaces the previous
 * one.
 */
package dk.taltaren.widgets.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import dk.taltaren.controllers.NViewController;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NViewPadding;
import dk.taltaren.utils.math.NMath;

public class NButton extends Button
{
	/**
	 * Used only as the log tag prefix in setSelectedStateResources; the other methods log under
	 * literal tags.
	 */
	private String TAG = NButton.class.getName();
    /**
     * Every constructor points this at the instance itself, so each mButton call acts on this
     * button.
     */
    private Button mButton;

    /**
     * These indices follow the left, top, right, bottom order of getCompoundDrawables and are the
     * values the which and compound parameters expect.
     */
    public static final int COMPOUND_LEFT = 0;
    public static final int COMPOUND_TOP = 1;
    public static final int COMPOUND_RIGHT = 2;
    public static final int COMPOUND_BOTTOM = 3;

    /**
     * Shared press flag for all the handlers below; ACTION_MOVE only keeps the pressed look when
     * this is still true from the ACTION_DOWN.
     */
    private boolean isClicked;

	/**
	 * The constructor for the NButton.
	 */
    public NButton(Context context)
    {
        super(context);
        mButton = this;
    }
    
	/**
	 * The constructor for the NButton.
	 */
    public NButton(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	mButton = this;
    }
    
	/**
	 * The constructor for the NButton.
	 */
    public NButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mButton = this;
	}
	
	/* Set the alpha of a button
	 */
    public void setEnabledAlpha(float alpha)
	{
		// Paddings are read before and written back after the background swap, because setting a
		// background drawable can replace the view's padding with the drawable's own.
		NViewPadding oldPadding = NViewController.getPaddings(this);
		// mutate gives this view its own drawable state, so the alpha change does not spread to
		// other views that loaded the same resource; a background must already be set.
		Drawable bg = getBackground().mutate();
		// The 0..1 alpha is scaled to 0..255 and truncated, e.g. 0.7 gives (int) 178.5 = 178.
		bg.setAlpha((int)(alpha * 255.0f));
		setBackgroundDrawable(bg);
		NViewController.setPaddings(this, oldPadding);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		
		// Disabled buttons are drawn at 0.7 (178 of 255), enabled ones at full opacity.
		if (enabled)
			setEnabledAlpha(1f);
		else
			setEnabledAlpha(0.7f);
	}
	
	/**
	 * Sets the color of the button when selected
	 * 
	 * @param normalState color of the button when not selected
	 * @param selectedState color of the button when selected
	 */
    public void setSelectedStateColor(final int normalState, final int selectedState)
    {
        // Replaces any touch listener set earlier, including one from the other
        // setSelectedState... methods.
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	setSelectedStateColor(event, normalState, selectedState);
                
                // Returning false leaves the event unconsumed, so the button's own press and click
                // handling still runs.
                return false;
            }
        });
    }

    public void setSelectedStateColor(MotionEvent event, int normalState, int selectedState)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mButton.setBackgroundColor(selectedState);

            isClicked = true;
        }
        else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
                NMath.isViewContains(mButton, event.getX(), event.getY()))
        {
        	// Reached for a move that follows a down while the point is still inside the view, so
        	// the pressed colour holds during small drags.
        	mButton.setBackgroundColor(selectedState);
        }
        else
        {
            // Covers ACTION_UP, ACTION_CANCEL and moves outside the view; once cleared, later
            // moves back inside no longer restore the pressed colour until a new ACTION_DOWN.
            isClicked = false;

            mButton.setBackgroundColor(normalState);
        }
    }

	/**
	 * Removes the on select listener
	 */
    public void removeSelectedStates()
    {
        // Only the listener is removed; whatever colour is currently showing stays.
        setOnTouchListener(null);
    }

	/**
	 * Sets the alpha of the button when selected
	 * 
	 * @param alpha alpha show when the button is selected
	 */
    public void setSelectedStateAlpha(final float alpha)
    {
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	setSelectedStateAplha(event, alpha);
                return false;
            }
        });
    }

    public void setSelectedStateAplha(MotionEvent event, float alpha)
    {
        // For example alpha 0.5 gives (int) 127.5 = 127.
        int alphaBrightness = (int)(255 * alpha);
		
		NViewPadding oldPadding = NViewController.getPaddings(this);

        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	// Same mutate, alpha and padding-restore sequence as setEnabledAlpha, applied only
        	// while pressed.
        	Drawable bg = mButton.getBackground().mutate();
			bg.setAlpha(alphaBrightness);
			mButton.setBackgroundDrawable(bg);
            
            isClicked = true;
            
            NViewController.setPaddings(this, oldPadding);
        }
        else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
                NMath.isViewContains(mButton, event.getX(), event.getY()))
        {
        	Drawable bg = mButton.getBackground().mutate();
			bg.setAlpha(alphaBrightness);
			mButton.setBackgroundDrawable(bg);
			
			NViewController.setPaddings(this, oldPadding);
        }
        else
        {
            isClicked = false;

        	Drawable bg = mButton.getBackground().mutate();
			// Release always returns the background to 255, not to a lower alpha set earlier
			// through setEnabledAlpha.
			bg.setAlpha(255);
			mButton.setBackgroundDrawable(bg);
			
            NViewController.setPaddings(this, oldPadding);
        }
    }

	/**
	 * Sets the alpha of the icons etc when selected
	 * 
	 * @param alpha of the icons when selected
	 * @param compound of either COMPOUND_LEFT, COMPOUND_TOP, COMPOUND_RIGHT or COMPOUND_BOTTOM
	 */
    public void setSelectedStateCompoundAlpha(final float alpha, final int compound)
    {
        // The compound argument is captured and checked only when an event arrives, in
        // setSelectedStateCompoundAplhe.
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	setSelectedStateCompoundAplhe(event, alpha, compound);
                return false;
            }
        });
    }

    /**
     * Installs a listener that tints the chosen compound drawable with translucent black while
     * pressed, via setSelectedStateCompoundDarkMotion.
     */
    public void setSelectedStateCompoundDark(final float alpha, final int which)
    {
        setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	setSelectedStateCompoundDarkMotion(event, alpha, which);
            	
                return false;
            }
        });
    }
    
    public void setSelectedStateCompoundAplhe(MotionEvent event, float alpha, int which)
    {
    	// Same 0..1 to 0..255 scaling as the other alpha methods.
    	int alphaBrightness = (int)(255 * alpha);
    	
    	// Check that the desired compound is within the compound drawables
    	if (which < getCompoundDrawables().length)
    	{
	    	// Check if is an available compound
	    	if (getCompoundDrawables()[which] != null)
	    	{
				// The drawable is mutated once before branching, so all three branches adjust and
				// write back the same instance.
				Drawable compoundDrawable = mButton.getCompoundDrawables()[which].mutate();
				
	    		// React to input
	    		if (event.getAction() == MotionEvent.ACTION_DOWN)
	    		{
	    			compoundDrawable.setAlpha(alphaBrightness);
	    			// Writes the drawable back through setDrawableInCompoundDrawables so the other
	    			// three slots are kept.
	    			setDrawableInCompoundDrawables(compoundDrawable, which);
	    			
	    			isClicked = true;
	    		}
	    		else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
	                    NMath.isViewContains(mButton, event.getX(), event.getY()))
	            {
	    			compoundDrawable.setAlpha(alphaBrightness);
	    			setDrawableInCompoundDrawables(compoundDrawable, which);
	            }
	            else
	            {
	                isClicked = false;

	                // Release restores full opacity for that compound drawable.
	                compoundDrawable.setAlpha(255);
	                setDrawableInCompoundDrawables(compoundDrawable, which);
	            }
	    	} else
	    		NLog.e("NButton startCompoundAnimationDrawables", "The picked Compound drawable: " + which + " was null");
    	} else
    		NLog.e("NButton setSelectedStateCompoundAplhe", "Input which was out of bounds, nothing got set");
    }

	/**
	 * Sets the color of the textview when selected
	 * 
	 * @param normalState color when not selected
	 * @param selectedState color when selected
	 */
    public void setSelectedStateTextColor(final int normalState, final int selectedState)
    {
        setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
            	// Only the text colour changes; the background is left untouched.
            	setSelectedStateTextColor(event, normalState, selectedState);
                return false;
            }
        });
    }

    public void setSelectedStateTextColor(MotionEvent event, int normalState, int selectedState)
    {
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	mButton.setTextColor(selectedState);
            isClicked = true;
        }
        else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
            NMath.isViewContains(mButton, event.getX(), event.getY()))
        {
        	mButton.setTextColor(selectedState);
        }
        else
        {
            isClicked = false;

        	mButton.setTextColor(normalState);
        }
    }
	
    /**
     * Installs a listener that darkens the background while pressed.
     */
    public void setSelectedStateDarkTop(final float alphaOfBlack)
    {
        setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
            	setSelectedStateDarkTop(event, alphaOfBlack);
                return false;
            }
        });
    }

    @SuppressWarnings("deprecation")
	public void setSelectedStateDarkTop(MotionEvent event, float alphaOfBlack)
    {
        // For example alphaOfBlack 0.3 gives (int) 76.5 = 76 as the black overlay's alpha.
        int alpha = (int)(alphaOfBlack * 255.0f);
        NViewPadding oldPadding = NViewController.getPaddings(this);

        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            Drawable bg = mButton.getBackground().mutate();
        	// SRC_ATOP draws the translucent black only over the drawable's own non-transparent
        	// pixels, so rounded or shaped backgrounds keep their outline.
        	bg.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        	mButton.setBackgroundDrawable(bg);

            isClicked = true;
            
            NViewController.setPaddings(this, oldPadding);
        }
        else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
                NMath.isViewContains(mButton, event.getX(), event.getY()))
        {
        	Drawable bg = mButton.getBackground().mutate();
        	bg.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        	mButton.setBackgroundDrawable(bg);
        	
        	NViewController.setPaddings(this, oldPadding);
        }
        else
        {
            isClicked = false;

			Drawable bg = mButton.getBackground().mutate();
        	// Clearing the filter removes any tint on this background, including one set through
        	// setDarkTop or setWhiteTop.
        	bg.setColorFilter(null);
        	mButton.setBackgroundDrawable(bg);
            
            NViewController.setPaddings(this, oldPadding);
        }
    }	

    /**
     * The same darkening as the pressed state but applied at once, with no listener; values of 0
     * or below clear the filter instead.
     */
    @SuppressWarnings("deprecation")
	public void setDarkTop(float alphaOfBlack)
    {
        NViewPadding oldPadding = NViewController.getPaddings(this);
        
        if(alphaOfBlack > 0)
		{
        	int alpha = (int)(alphaOfBlack * 255.0f);
        	Drawable bg = mButton.getBackground().mutate();
        	bg.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        	mButton.setBackgroundDrawable(bg);
        	NViewController.setPaddings(this, oldPadding);
		}
        else
        {
 			Drawable bg = mButton.getBackground().mutate();
        	bg.setColorFilter(null);
        	mButton.setBackgroundDrawable(bg);
        	NViewController.setPaddings(this, oldPadding);
        }
    }

    /**
     * White counterpart of setSelectedStateDarkTop: installs a listener that lightens the
     * background while pressed.
     */
    public void setSelectedStateWhiteTop(final float alphaOfWhite)
    {
        setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
            	setSelectedStateWhiteTop(event, alphaOfWhite);
                return false;
            }
        });
    }

    @SuppressWarnings("deprecation")
	public void setSelectedStateWhiteTop(MotionEvent event, float alphaOfWhite)
    {
        int alpha = (int)(alphaOfWhite * 255.0f);
        
        NViewPadding oldPadding = NViewController.getPaddings(this);

        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
        	Drawable bg = mButton.getBackground().mutate();
            // Same SRC_ATOP overlay as the dark version, but with white, e.g. 0.2 gives alpha 51.
            bg.setColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        	mButton.setBackgroundDrawable(bg);

            isClicked = true;
            
            NViewController.setPaddings(this, oldPadding);
        }
        else
        if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
                NMath.isViewContains(mButton, event.getX(), event.getY()))
        {
        	Drawable bg = mButton.getBackground().mutate();
            bg.setColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        	mButton.setBackgroundDrawable(bg);
        	NViewController.setPaddings(this, oldPadding);
        }
        else
        {
            isClicked = false;

			Drawable bg = mButton.getBackground().mutate();
        	bg.setColorFilter(null);
        	mButton.setBackgroundDrawable(bg);
        	NViewController.setPaddings(this, oldPadding);
        }
    }

    /**
     * Applies the white overlay immediately; any value of 0 or below removes the colour filter.
     */
    @SuppressWarnings("deprecation")
	public void setWhiteTop(float alphaOfWhite)
    {
        NViewPadding oldPadding = NViewController.getPaddings(this);
        
        if(alphaOfWhite > 0)
		{
        	int alpha = (int)(alphaOfWhite * 255.0f);
        	Drawable bg = mButton.getBackground().mutate();
			bg.setColorFilter(Color.argb(alpha, 255, 255, 255), PorterDuff.Mode.SRC_ATOP);
        	mButton.setBackgroundDrawable(bg);
        	
			NViewController.setPaddings(this, oldPadding);
		}
        else
        {
 			Drawable bg = mButton.getBackground().mutate();
        	bg.setColorFilter(null);
        	mButton.setBackgroundDrawable(bg);
        	
			NViewController.setPaddings(this, oldPadding);
        }
    }

	/**
	 * Indexes getCompoundDrawables directly with which, so which must be 0 to 3 and that slot must
	 * hold a drawable; the alpha variant checks these first.
	 */
	public void setSelectedStateCompoundDarkMotion(MotionEvent event, float alphaOfBlack, int which)
	{
		int alpha = (int)(alphaOfBlack * 255.0f);

		// Selected
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Drawable compDraw = mButton.getCompoundDrawables()[which].mutate();
			compDraw.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			setDrawableInCompoundDrawables(compDraw, which);

			isClicked = true;
		}
		else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
			NMath.isViewContains(mButton, event.getX(), event.getY()))
		{
			Drawable compDraw = mButton.getCompoundDrawables()[which].mutate();
			compDraw.setColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
			setDrawableInCompoundDrawables(compDraw, which);
		}
		else
		{
			isClicked = false;
			
			// Normal
			Drawable compDraw = mButton.getCompoundDrawables()[which].mutate();
			// A null filter removes the black tint and restores the drawable's own colours.
			compDraw.setColorFilter(null);
			setDrawableInCompoundDrawables(compDraw, which);
		}
	}

	/**
	 * Makes two states using drawables and changes between them when the button is touched.
	 *
	 * @param context The context of the activity.
	 * @param normalState The resource id of the drawable to show in normal state.
	 * @param selectedState The resource id of the drawable to show in selected state.
	 */
    public void setSelectedStateResources(Context context, int normalState, int selectedState)
	{
		// With no context nothing is changed and no listener is installed.
		if(context==null)
		{
			NLog.e(TAG + " setSelectedStateResources", "Context is null");
			return;
		}
		// Both resource ids are resolved once here, and the listener reuses the same two Drawable
		// objects for every touch.
		final Drawable normal = context.getResources().getDrawable(normalState);
		final Drawable selected = context.getResources().getDrawable(selectedState);
		setSelectedStateDrawables(normal, selected);
	}

	/**
	 * Makes two states using drawables and changes between them when the button is touched.
	 *
	 * @param normalState The drawable to show in normal state.
	 * @param selectedState The drawable to show in selected state.
	 */
	public void setSelectedStateDrawables(Drawable normalState, Drawable selectedState)
	{
		// The normal drawable is shown right away so the button looks unpressed before the first
		// touch.
		NViewPadding oldPadding = NViewController.getPaddings(this);
		setBackgroundDrawable(normalState);
		NViewController.setPaddings(this, oldPadding);
		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				final Drawable normal = normalState;
				final Drawable selected = selectedState;
				setSelectedStateDrawables(event, normal, selected);
				return false;
			}
		});
	}

	/**
	 * Used in the onTouch method to make dynamic states
	 *
	 * @param event the new event
	 * @param normalState the drawable that is showed in normal state
	 * @param selectedState the drawable that is showed in selected state
	 *
	 * @see View.OnTouchListener
	 */
	public void setSelectedStateDrawables(MotionEvent event, Drawable normalState, Drawable selectedState)
	{
		NViewPadding oldPadding = NViewController.getPaddings(this);

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// The two drawables are swapped as given and not mutated, so any other view using the
			// same instances sees the same state changes.
			mButton.setBackgroundDrawable(selectedState);
			isClicked = true;
			NViewController.setPaddings(this, oldPadding);
		}
		else if(isClicked && event.getAction() == MotionEvent.ACTION_MOVE &&
				NMath.isViewContains(mButton, event.getX(), event.getY()))
		{
			mButton.setBackgroundDrawable(selectedState);
			NViewController.setPaddings(this, oldPadding);
		}
		else
		{
			isClicked = false;
			mButton.setBackgroundDrawable(normalState);
			NViewController.setPaddings(this, oldPadding);
		}
	}

    /**
     * Same effect as removeSelectedStates; the current look is not reset.
     */
    public void clearSelectedState()
    {
        setOnTouchListener(null);
    }


	public void removeDrawableInCompoundDrawables(int which)
	{
		// setCompoundDrawablesWithIntrinsicBounds below resizes each kept drawable to its
		// intrinsic size.
		final Drawable [] mComDraw = getCompoundDrawables();

		// Which slot becomes null follows the COMPOUND_ constants; for example, 1 clears the top
		// drawable and keeps the other three. Any other value only logs an error.
		if (which == 0)
			setCompoundDrawablesWithIntrinsicBounds(null, mComDraw[1], mComDraw[2], mComDraw[3]);
		else if (which == 1)
			setCompoundDrawablesWithIntrinsicBounds(mComDraw[0], null, mComDraw[2], mComDraw[3]);
		else if (which == 2)
			setCompoundDrawablesWithIntrinsicBounds(mComDraw[0], mComDraw[1], null, mComDraw[3]);
		else if (which == COMPOUND_BOTTOM)
			setCompoundDrawablesWithIntrinsicBounds(mComDraw[0], mComDraw[1], mComDraw[2], null);
		else
			NLog.e("NButton setAnimationDrawableAsCompound", "Input which: " + which + " was out of bounds");
	}

	public void setDrawableInCompoundDrawables(Drawable input, int which)
	{
		// A null input is rejected so this method cannot be used to clear a slot;
		// removeDrawableInCompoundDrawables does that.
		if (input == null)
		{
			NLog.e("NButton setDrawableInCompoundDrawables", "Input Drawable was null, returning");
			return;
		}

		Drawable [] mComBounds = getCompoundDrawables();
		// getCompoundDrawables has four entries, so values 4 and up log out of bounds, while
		// negative values pass this check and log as not found.
		if (mComBounds.length > which)
		{
			if (which == 0)
				setCompoundDrawablesWithIntrinsicBounds(input, mComBounds[1], mComBounds[2], mComBounds[3]);
			else if (which == 1)
				setCompoundDrawablesWithIntrinsicBounds(mComBounds[0], input, mComBounds[2], mComBounds[3]);
			else if (which == 2)
				setCompoundDrawablesWithIntrinsicBounds(mComBounds[0], mComBounds[1], input, mComBounds[3]);
			else if (which == COMPOUND_BOTTOM)
				setCompoundDrawablesWithIntrinsicBounds(mComBounds[0], mComBounds[1], mComBounds[2], input);
			else
				NLog.e("NButton setDrawableInCompoundDrawables", "Input which: " + which + " was not found");
		} else {
			NLog.e("NButton setDrawableInCompoundDrawables", "Input which: " + which + " was out of bounds");
		}
	}
}
