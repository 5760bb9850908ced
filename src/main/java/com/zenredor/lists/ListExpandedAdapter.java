/*
 * Shows a list of generic items with a sticky header for each initial letter. A layout string such
 * as exhibitor_list, attendee_list or product_list decides which lines and images appear. Featured
 * items come first: positions below premiumItemsCount index the featured list, and later positions
 * are shifted down by that count into the regular list. The regular list is sorted and
 * de-duplicated on every assignment, while the featured list is kept as given. Clicks report only
 * the position, which the listener maps back through getItem.
 */
package com.zenredor.lists;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.ui.AlphabeticThingComparator;
import com.zenredor.util.UIUtils;
import com.zenredor.util.model.GenericModel;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ListExpandedAdapter extends RecyclerView.Adapter<ListExpandedAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<ListExpandedAdapter.ViewHeaderHolder> {
  public final static String TAG = ListExpandedAdapter.class.getName();
  private LayoutInflater mInflater;
  private List<GenericModel> arrayList = new ArrayList<GenericModel>();
  private List<GenericModel> featuredArrayList = new ArrayList<GenericModel>();
  private OnListExpandedAdapterListener onListExpandedAdapterListener;
  private String layout;
  ArrayList<String> previousStartName = new ArrayList<>();
  /**
   * Always the size of featuredArrayList once setArrayList has run; before that it is 0, so items
   * given to the constructor start at position 0.
   */
  private int premiumItemsCount;

  // data is passed into the constructor
  public ListExpandedAdapter(Context context, List<GenericModel> data, String layout, OnListExpandedAdapterListener onListExpandedAdapterListener) {
    this.mInflater = LayoutInflater.from(context);
    this.layout = layout;
    // The given list is sorted in place before duplicates are removed, so the caller's list order
    // changes too.
    this.arrayList = removeDuplicatesAndSort(data);
    this.onListExpandedAdapterListener = onListExpandedAdapterListener;
  }

  // inflates the cell layout from xml when needed
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_profile, parent, false);
    ViewHolder vh = new ViewHolder(view);
    return vh;

  }

  // binds the data to the textview in each cell
  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {

    GenericModel object = getItem(position);
    // All three lines are made visible first because holders are recycled, and an earlier bind may
    // have set them GONE.
    holder.itemExpandedListTopTv.setVisibility(View.VISIBLE);
    holder.itemExpandedListMiddleTv.setVisibility(View.VISIBLE);
    holder.itemExpandedListBottomTv.setVisibility(View.VISIBLE);

    // Promoted items show the featured badge, and the title's right margin changes to match.
    if(object.isPromoted()){
      holder.showBadge();
    } else {
      holder.hideBadge();
    }

    NFontContainer.setFont(App.latoBold, new TextView[]{holder.badgeFeatured, holder.itemExpandedListTopTv});
    NFontContainer.setFont(App.latoRegular, new TextView[]{holder.itemExpandedListMiddleTv, holder.itemExpandedListBottomTv});

    holder.badgeFeatured.setText(App.data.getTranslation().promotedThingLabel);

    // Title
    if(object.getmTopTextView() == null || object.getmTopTextView().length() == 0)
    {
      holder.itemExpandedListTopTv.setVisibility(View.GONE);
    } else {
      holder.itemExpandedListTopTv.setText(object.getmTopTextView());
    }

    //Sub title
    if(object.getmBottomTextView() == null || object.getmBottomTextView().length() == 0)
    {
      holder.itemExpandedListMiddleTv.setVisibility(View.GONE);
    } else {
      holder.itemExpandedListMiddleTv.setVisibility(View.VISIBLE);
      holder.itemExpandedListMiddleTv.setText(object.getmBottomTextView());
    }
    UIUtils.setCompoundDrawablesGlobalTint(holder.badgeFeatured);

    //Default meeting location
    if(layout != null && layout.equalsIgnoreCase("exhibitor_list") && object.getmDefaultMeetingLocation() != null)
    {
      // Only the exhibitor layout with a non-null meeting location ends up with a visible middle
      // line; in every other case the else branch hides it, overriding the subtitle set above.
      holder.itemExpandedListMiddleTv.setVisibility(View.VISIBLE);
      holder.itemExpandedListMiddleTv.setText(object.getmDefaultMeetingLocation());
    }else {
      holder.itemExpandedListMiddleTv.setVisibility(View.GONE);
    }

    // Summary
    if(!TextUtils.isEmpty(object.getmBottomTextView()))
    {
      // The bottom line prefers the subtitle text, then the summary, and collapses only when both
      // are empty.
      holder.itemExpandedListBottomTv.setText(object.getmBottomTextView());
    }else if(!TextUtils.isEmpty(object.getmSummaryTextView())) {
      holder.itemExpandedListBottomTv.setText(object.getmSummaryTextView());
    }else {
      holder.itemExpandedListBottomTv.setVisibility(View.GONE);
    }

    // Images are shown only for the attendee and product layouts; a null, empty or whitespace-only
    // url loads the local placeholder instead.
    if(layout != null && (layout.equalsIgnoreCase("attendee_list") || layout.equalsIgnoreCase("product_list")))
    {
      holder.image.setVisibility(View.VISIBLE);
      if(object.getmImageUrl() != null && !TextUtils.isEmpty(object.getmImageUrl().trim())) {
        App.loadImage(holder.image, object.getmImageUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
      }else
        App.loadImage(holder.image, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.NONE, true);

    }else
      holder.image.setVisibility(View.GONE);


    // Click listener
    holder.itemExpandedListFl.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reports the position captured at bind time, which counts featured and regular rows
        // together.
        onListExpandedAdapterListener.onItemPressed(position);
      }
    });

  }

  @Override
  public long getHeaderId(int position) {
    // Featured rows all share id -1, and rows with the same id share a header. Regular rows use
    // the index of their first letter, e.g. "Maria" gives 12. A title starting with a digit or a
    // non-ASCII letter also gives -1.
    if (position < premiumItemsCount) {
      return -1;
    }
    if(TextUtils.isEmpty(arrayList.get(position - premiumItemsCount).getmTopTextView()))
    {
      return -1;
    }
    // Sorting the regular list keeps each letter's rows next to each other, so each letter id
    // forms one run of rows.
    return "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toLowerCase().indexOf(getItem(position).getmTopTextView().substring(0, 1).toLowerCase());
  }

  @Override
  public ViewHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
    View header;
    // The header view is inflated without a parent and tagged "header".
    header = mInflater.inflate(R.layout.item_header_text, null);
    header.setTag("header");
    return new ViewHeaderHolder(header);
  }


  @Override
  public void onBindHeaderViewHolder(ViewHeaderHolder holder, int position) {
    // The position is an adapter position, so featured rows are resolved through getItem; the
    // header shows the uppercased first character of the title.
    GenericModel object = getItem(position);
    if(!TextUtils.isEmpty(object.getmTopTextView()))
      holder.header.setText(object.getmTopTextView().substring(0, 1).toUpperCase());



    // The width is set to the screen width on every bind.
    holder.header.setWidth(NScreenParameters.screenWidth);
  }

  // total number of cells
  @Override
  public int getItemCount() {
    // Featured rows are counted in addition to the regular list.
    return arrayList.size() + premiumItemsCount;
  }

  // featured items come first, followed by the regular list
  public GenericModel getItem(int id) {
    // With 2 featured items, position 1 is featuredArrayList[1] and position 5 is arrayList[3].
    if (id < premiumItemsCount) {
      return featuredArrayList.get(id);
    }
    return arrayList.get(id - premiumItemsCount);
  }

  // allows clicks events to be caught
  public interface OnListExpandedAdapterListener {
    void onItemPressed(int position);
  }

  public void setArrayList(List<GenericModel> arrayList, List<GenericModel> featuredList) {
    this.arrayList = removeDuplicatesAndSort(arrayList);
    this.featuredArrayList = featuredList;
    // The count is set together with the featured list, which must not be null because its size is
    // read. No change is signalled here.
    this.premiumItemsCount = this.featuredArrayList.size();
  }

  // stores and recycles views as they are scrolled off screen
  public static class ViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.item_expanded_list_iv)
    ImageView image;
    @Bind(R.id.item_expanded_list_ll)
    LinearLayout itemExpandedListLl;
    @Bind(R.id.item_expanded_list_fl)
    FrameLayout itemExpandedListFl;
    @Bind(R.id.item_expanded_list_top_tv)
    TextView itemExpandedListTopTv;
    @Bind(R.id.item_expanded_list_middle_tv)
    TextView itemExpandedListMiddleTv;
    @Bind(R.id.item_expanded_list_bottom_tv)
    TextView itemExpandedListBottomTv;
    @Bind(R.id.badge_featured)
    TextView badgeFeatured;


    public ViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }


    /**
     * A 150 dp right margin on the title leaves room for the badge, and hideBadge goes back to 60
     * dp. One of the two runs on every bind, so a recycled row takes the current state. Setting
     * the layout params again makes the view apply the changed margin.
     */
    private void showBadge(){
      badgeFeatured.setVisibility(View.VISIBLE);
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemExpandedListTopTv.getLayoutParams();
      lp.rightMargin = UIUtils.dpToPx(itemExpandedListTopTv.getContext(), 150);
      itemExpandedListTopTv.setLayoutParams(itemExpandedListTopTv.getLayoutParams());
    }

    /**
     * Hides the badge and narrows the title's right margin to 60 dp.
     */
    private void hideBadge(){
      badgeFeatured.setVisibility(View.GONE);
      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) itemExpandedListTopTv.getLayoutParams();
      lp.rightMargin = UIUtils.dpToPx(itemExpandedListTopTv.getContext(), 60);
      itemExpandedListTopTv.setLayoutParams(itemExpandedListTopTv.getLayoutParams());
    }
  }

  /**
   * Holds the single letter shown as the sticky section header.
   */
  public static class ViewHeaderHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.item_header_text_tv)
    TextView header;

    public ViewHeaderHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }
  }

  /**
   * Sorting runs before de-duplication, and the LinkedHashSet keeps the first of equal items, so
   * [B, A, B] becomes [A, B]. Equality is decided by GenericModel's equals and hashCode.
   */
  private List<GenericModel> removeDuplicatesAndSort(List<GenericModel> arrayList) {

    Collections.sort(arrayList, new AlphabeticThingComparator());

    Set<GenericModel> newListSet = new LinkedHashSet<>();

    newListSet.addAll(arrayList);
    arrayList = new ArrayList<>(newListSet);

    return arrayList;
  }
}
