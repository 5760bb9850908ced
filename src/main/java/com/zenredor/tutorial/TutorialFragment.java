/*
 * Shows the tutorial cards in a swipe stack and removes the tutorial once all of them are swiped
 * away. Cards come from the SwipeFragment already loaded in a MainFragmentActivity when there is
 * one, or else from a network request. Both sources add to tutorialTranslations, the same list the
 * adapter holds after addUsers, so notifyDataSetChanged is enough for the stack to pick up
 * changes. Each left or right exit removes the list's head and logs an analytics event. When the
 * list empties, the hosting activity is asked to remove the tutorial.
 */
package com.zenredor.tutorial;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.swipe.SwipeFragment;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.TutorialCards;
import com.zenredor.util.retrofit.models.User;

import java.util.ArrayList;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TutorialFragment extends Fragment  implements SwipeMatchDialogFragment.MatchDialogListener,
                                                           SwipeFlingAdapterView.onFlingListener,
                                                           SwipeFlingAdapterView.OnItemClickListener
{
    public static final String TAG = TutorialActivity.class.getName();

    @Bind(R.id.activity_tutorial_sfav)
    SwipeFlingAdapterView activityTutorialSfav;

    /**
     * Shared by reference with the adapter; index 0 is the top card, and exits remove from here.
     */
    private ArrayList<TutorialCards> tutorialTranslations = new ArrayList<>();
    private Animation pulse;
    private TutorialCardAdapter adapter;
    /**
     * Kept so the request can be cancelled in onDestroyView.
     */
    private Subscription tutorialSubscription;
    @Bind(R.id.activity_tutorial_loading_iv)
    ImageView activityTutorialLoadingIv;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
        ButterKnife.bind(this, rootView);

        // The adapter attaches a layout listener to the fling view, so the view must already be
        // bound by ButterKnife.
        adapter = new TutorialCardAdapter(getActivity(), activityTutorialSfav);

        if(getActivity() instanceof MainFragmentActivity) {
            // Cached cards are read only when page 0 of the menu pager is a SwipeFragment. Each
            // element is cast to TutorialCards, so an element of another type throws
            // ClassCastException.
            if (((MainFragmentActivity) getActivity()).getMenuFragment().getMenuViewPagerItem(0) instanceof SwipeFragment)
            {
                BaseArrayModel baseArrayModel = ((SwipeFragment) ((MainFragmentActivity) getActivity()).getMenuFragment().getMenuViewPagerItem(0)).tutorial;

                if(baseArrayModel != null && baseArrayModel.data != null)
                {
                    for (Object tutorialTranslation : baseArrayModel.data)
                    {
                        tutorialTranslations.add((TutorialCards) tutorialTranslation);
                    }
                    // The adapter has no list yet at this point; only its progress divisor changes
                    // until addUsers runs in onViewCreated.
                    adapter.updateCount(tutorialTranslations);
                    adapter.notifyDataSetChanged();
                }
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated (View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        activityTutorialSfav.setMaxVisible(4);
        activityTutorialSfav.setMinStackInAdapter(4);
        activityTutorialSfav.setFlingListener(this);
        activityTutorialSfav.setOnItemClickListener(this);

        // Copies the fling view's size into App's static fields once, after its first layout.
        activityTutorialSfav.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                App.FLING_VIEW_HEIGHT = activityTutorialSfav.getHeight();
                App.FLING_VIEW_WIDTH = activityTutorialSfav.getWidth();
                activityTutorialSfav.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Clears any child views left in the stack before the adapter is attached.
        activityTutorialSfav.removeAllViewsInLayout();
        activityTutorialSfav.setAdapter(adapter);
        // After this call the adapter shows this fragment's own list, so later adds and removals
        // need only a notify.
        adapter.addUsers(tutorialTranslations);
        adapter.notifyDataSetChanged();
        pulse = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
        activityTutorialLoadingIv.setVisibility(View.VISIBLE);
        activityTutorialLoadingIv.startAnimation(pulse);

        // Under MainFragmentActivity the cards are fetched only if none were cached; under
        // TutorialActivity the list always starts empty, so it always fetches.
        if(tutorialTranslations.size() == 0 && getActivity() instanceof MainFragmentActivity) {
            getData();
        }else if(getActivity() instanceof TutorialActivity){
            getData();}
    }

    /**
     * The request is subscribed on a new thread and observed on the main thread, so onNext can
     * touch the adapter. Results are appended, not swapped in. On error the list is left as it
     * was.
     */
    private void getData(){
        tutorialSubscription = RetrofitApi.getInstance()
                   .getApiInterface()
                   .getTutorialCards()
                   .subscribeOn(Schedulers.newThread())
                   .observeOn(AndroidSchedulers.mainThread())
                   .subscribe(new Observer<BaseArrayModel<TutorialCards>>()
                   {
                       @Override
                       public void onCompleted ()
                       {

                       }

                       @Override
                       public void onError (Throwable e)
                       {
                          Log.e(TAG, "onError: ", e);
                       }

                       @Override
                       public void onNext (BaseArrayModel<TutorialCards> tutorialCardsBaseArrayModel)
                       {
                           // The list and the count change together, so the progress divisor
                           // matches the number of cards.
                           for(TutorialCards card : tutorialCardsBaseArrayModel.data){
                               tutorialTranslations.add(card);
                           }
                           adapter.updateCount(tutorialTranslations);
                           adapter.notifyDataSetChanged();
                       }
                   });
    }

    @Override
    public void onDestroyView ()
    {
        // Unsubscribing stops onNext from reaching the adapter after the view is gone. Clearing
        // the field makes a second call do nothing.
        if (tutorialSubscription != null) {
            tutorialSubscription.unsubscribe();
            tutorialSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onLeftCardExit (Object o)
    {
        // Keeps the shared list's head in step with the card that just left; the guard makes an
        // empty list a no-op.
        if(tutorialTranslations.size() > 0)
            tutorialTranslations.remove(0);

        adapter.notifyDataSetChanged();
        MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey()).track("Tutorial - Swipe Left");
        // Only the two known host types are told to remove the tutorial; under any other host the
        // empty stack simply stays.
        if(tutorialTranslations.size() == 0) {
            if (getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) getActivity()).getMenuFragment().removeTutorial();
            }else if (getActivity() instanceof TutorialActivity){
                ((TutorialActivity) getActivity()).removeTutorial();
            }
        }
    }

    /**
     * Does the same as onLeftCardExit, but logs a different event name.
     */
    @Override
    public void onRightCardExit (Object o)
    {
        if(tutorialTranslations.size() > 0)
            tutorialTranslations.remove(0);

        adapter.notifyDataSetChanged();
        MixpanelAPI.getInstance(getActivity(), Properties.getInstance().getMixpanelKey()).track("Tutorial - Swipe Right");
        if(tutorialTranslations.size() == 0) {
            if (getActivity() instanceof MainFragmentActivity) {
                ((MainFragmentActivity) getActivity()).getMenuFragment().removeTutorial();
            }else if (getActivity() instanceof TutorialActivity){
                ((TutorialActivity) getActivity()).removeTutorial();
            }
        }

    }

    /**
     * Left empty; the head is removed in the exit callbacks instead.
     */
    @Override
    public void removeFirstObjectInAdapter ()
    {

    }

    @Override
    public void onAdapterAboutToEmpty (int i)
    {

    }

    @Override
    public void onScroll (float v)
    {

    }

    @Override
    public void onItemClicked (int i, Object o)
    {

    }

    /**
     * The match dialog callbacks have no effect in this fragment.
     */
    @Override
    public void onMatchDialogRequestMeeting(User item)
    {

    }

    @Override
    public void onMatchDialogMessage(User item)
    {

    }

    @Override
    public void onMatchDialogCancel(User item)
    {

    }

}
