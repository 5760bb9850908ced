/*
 * Feeds tutorial cards to a SwipeFlingAdapterView as a stack of CardViews. The constructor waits
 * for the first layout pass to record the fling view's size and its height-to-width ratio, which
 * later set how far each card sits behind the one in front. addUsers keeps the caller's list by
 * reference, so the caller's removals show up in getCount. updateCount only refreshes the divisor
 * used for the progress percentage. getView fills text, image, progress label, elevation and
 * margins, and makes the skip and interested buttons act like a left or right swipe on the top
 * card.
 */
package com.zenredor.tutorial;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.adapters.ProfileCardLinkedAdapter;
import com.zenredor.util.adapters.RTMListAdapter;
import com.zenredor.util.model.FindLinkedList;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.TutorialTranslation;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

public class TutorialCardAdapter extends BaseAdapter
{
    public static final String TAG = ProfileCardLinkedAdapter.class.getSimpleName();

    private FindLinkedList linkedList;
    private RTMListAdapter  rtmListAdapter;

    /**
     * Backs getCount, getItem and getView; its head is the top card.
     */
    private ArrayList<TutorialCards> translations;
    private Context                                    context;
    private SwipeFlingAdapterView mFlingAdapterView;

    /**
     * Zero until the first layout callback, so cards bound before it get zero side and top
     * margins.
     */
    private int cardWidth;
    private int cardHeight;

    private float cardRatio;
    /**
     * Fraction of the card height added to the side margin for each step a card sits back in the
     * stack.
     */
    private float behindCardRatio = 0.014f;

    /**
     * Divisor for the progress percentage; kept at 1 or more so 100 / translationsSize can never
     * divide by zero.
     */
    private int translationsSize = 1;

    public TutorialCardAdapter (Context context, SwipeFlingAdapterView flingAdapterView)
    {
        this.context = context;
        mFlingAdapterView = flingAdapterView;

        // The listener removes itself, so the size is measured once, on the first layout pass.
        mFlingAdapterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {

                mFlingAdapterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cardHeight = mFlingAdapterView.getHeight();
                cardWidth = mFlingAdapterView.getWidth();

                // Example: a 1200 by 800 pixel view gives a ratio of 1.5, which scales vertical
                // offsets from horizontal ones.
                cardRatio = (float)cardHeight / (float)cardWidth;

                mFlingAdapterView.requestLayout();
            }
        });

        rtmListAdapter = new RTMListAdapter(context, "Card");
    }

    /**
     * Keeps the given list itself, not a copy; an empty list still leaves a divisor of 1.
     */
    public void addUsers(ArrayList<TutorialCards> translations)
    {
        this.translations = translations;

        if (this.translations.size() != 0)
        {
            translationsSize = this.translations.size();
        }
        else
        {
            translationsSize = 1;
        }
    }

    /**
     * Changes only the divisor, not the list being shown.
     */
    public void updateCount(ArrayList<TutorialCards> translations)
    {
        if (translations.size() != 0)
        {
            translationsSize = translations.size();
        }
        else
        {
            translationsSize = 1;
        }
    }


    @Override
    public int getCount()
    {
        return translations.size();
    }

    @Override
    public TutorialCards getItem(int position)
    {
        return translations.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is cut to int range by intValue before being widened to long.
        return translations.get(position).getId().intValue();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        ViewHolder viewHolder;
        // A fresh view is inflated only when there is none to reuse; a reused view brings its
        // holder back through its tag.
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.layout_tutorial_card, parent, false);
            viewHolder = new ViewHolder(convertView);

            viewHolder.cardView = (CardView) convertView.findViewById(R.id.card_view);
            viewHolder.cardView.setCardBackgroundColor(Color.WHITE);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.position = position;

        final TutorialCards item = translations.get(position);

        // Only the first translation of each card is shown, so every card must carry at least one.
        viewHolder.cardNameTv.setText(item.getTranslations().get(0).getName());
        viewHolder.cardHeadlineTv.setText(item.getTranslations().get(0).getHeadline());
        viewHolder.cardLocationTv.setText(item.getTranslations().get(0).getSubheader());
        viewHolder.cardSummaryTv.setText(item.getTranslations().get(0).getSummary().toString());

        int cardProgress = translationsSize;
        // Integer division runs first. Example: with 3 cards, 100 / 3 is 33, so card order 2 shows
        // 66 and order 3 shows 99.
        final int progress = (100/cardProgress) * item.getCardOrder().intValue();
        viewHolder.cardProgressbar.setProgress(progress);
        ViewHolder finalViewHolder1 = viewHolder;
        // The label can only be placed once the bar has a width. Example: a 600 pixel bar at 66
        // puts the label at 600 * 0.66 - 55 = 341 pixels, 9 pixels below the bar's top.
        viewHolder.cardProgressbar.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){
            @Override
            public void onLayoutChange(View v, int left, int top,
                                       int right, int bottom,
                                       int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                TextView test = (TextView) finalViewHolder1.cardProgressbarFl.findViewById(R.id.card_progress_tv);
                NFontContainer.setFont(App.latoBold, new TextView[]{test});
                test.setText(String.valueOf(progress) + "%");
                test.setX((v.getWidth() * ((float)progress / 100)) - 55);
                test.setY(top + 9);
            }
        });

        App.loadImage(viewHolder.cardImageIv, item.getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

        // The top card and the card just behind it both get zero offset; position 2 is one step
        // back, position 3 is two.
        int behindPosition = (position > 0) ? position - 1 : position;
        // The stack depth is the card count, capped by the max_visible_cards resource.
        int viewCount = Math.min(getCount(), context.getResources().getInteger(R.integer.max_visible_cards));
        // setElevation exists only from API 21; older versions use CardView's own
        // setCardElevation.
        if(Build.VERSION.SDK_INT >= 21){
            // Example: with 4 visible cards, position 0 gets 10 dp and position 3 gets 4 dp, so
            // earlier cards draw above later ones.
            viewHolder.cardView.setElevation(NScreenParameters.getDP((viewCount - position) * 2 + 2));
        } else {
            viewHolder.cardView.setCardElevation(NScreenParameters.getDP((viewCount - position) * 2 + 2));
        }

        int cardBottomMargin = NScreenParameters.getDP(3);
        // The int cast applies before multiplying. Example: height 1200 gives (int)16.8 = 16, so
        // position 3 gets 32 pixels to each side and 48 pixels at the top with a ratio of 1.5.
        int xMargin = (int) (cardHeight * behindCardRatio) * behindPosition;
        int yMargin = (int) (xMargin * cardRatio);

        ((FrameLayout.LayoutParams) viewHolder.cardView.getLayoutParams()).setMargins(xMargin, yMargin, xMargin, cardBottomMargin);
        viewHolder.cardView.requestLayout();
        //Fonts
        NFontContainer.setFont(App.latoBold, new TextView[]{viewHolder.cardSkipButton, viewHolder.cardInterestedButton, viewHolder.cardNameTv});
        NFontContainer.setFont(App.latoRegular, new TextView[]{viewHolder.cardLocationTv, viewHolder.cardHeadlineTv, viewHolder.cardProgressTv});
        viewHolder.cardSkipButton.setText(App.data.getTranslation().swipeScreenCardSkip);
        viewHolder.cardInterestedButton.setText(App.data.getTranslation().swipeScreenCardInterested);
        viewHolder.cardSkipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If no top-card listener is available, the press does nothing.
                if (mFlingAdapterView.getTopCardListener() != null)
                {
                    mFlingAdapterView.getTopCardListener().selectLeft();
                }

            }
        });
        viewHolder.cardInterestedButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (mFlingAdapterView.getTopCardListener() != null)
                {
                    mFlingAdapterView.getTopCardListener().selectRight();
                }
            }
        });

        return convertView;
    }

    /**
     * Removes the head card; it does nothing on an empty list.
     */
    public void popUser()
    {
        if (translations.size() > 0)
            translations.remove(0);
    }

    /**
     * ButterKnife fills the fields when it is created; position is rewritten on every bind.
     */
    static class ViewHolder
    {
        @Bind(R.id.card_view)
        CardView    cardView;
        @Bind(R.id.card_name_tv)
        TextView    cardNameTv;
        @Bind(R.id.card_headline_tv)
        TextView    cardHeadlineTv;
        @Bind(R.id.card_location_tv)
        TextView    cardLocationTv;
        @Bind(R.id.card_summary_tv)
        TextView cardSummaryTv;
        @Bind(R.id.card_image_iv)
        ImageView   cardImageIv;
        @Bind(R.id.card_buttons_main_ll)
        LinearLayout cardButtonsMainLl;
        @Bind(R.id.card_skip_button)
        Button cardSkipButton;
        @Bind(R.id.card_interested_button)
        Button  cardInterestedButton;
        @Bind(R.id.card_progressbar)
        ProgressBar cardProgressbar;
        @Bind(R.id.card_progress_tv)
        TextView cardProgressTv;
        @Bind(R.id.card_progressbar_fl)
        FrameLayout cardProgressbarFl;
        int         position;

        ViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}
