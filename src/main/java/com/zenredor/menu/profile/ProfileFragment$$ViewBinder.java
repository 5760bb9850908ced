/*
 * Binds the profile screen's views to the ProfileFragment fields annotated with @Bind, and routes
 * its clicks to the fragment's @OnClick methods. bind runs once per inflated view. It looks up
 * each id in the source view, casts the view to the field's type and assigns it, and attaches a
 * debouncing listener where a method is bound. unbind later clears every field it set, so the
 * fragment keeps no views after its layout is gone.
 */
package com.zenredor.menu.profile;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew$$ViewBinder;

public class ProfileFragment$$ViewBinder<T extends ProfileFragment> extends BaseFragmentNew$$ViewBinder<T>
{
  /**
   * Walks the layout in a fixed order and binds one id at a time. findRequiredView throws as soon
   * as an id is missing, so a layout without one of these ids fails on that id and leaves every
   * later field unassigned. finder and source are whatever ButterKnife.bind received, here the
   * fragment's root view passed from onCreateView and initResources.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent binder runs first, so fields that BaseFragmentNew declares are set before this
    // class's own fields.
    super.bind(finder, target, source);

    View view;
    // The third argument only labels the lookup in ButterKnife's error text when the view is
    // absent; it names the field that failed, so it has to stay in step with the field name if the
    // field is renamed.
    view = finder.findRequiredView(source, R.id.profile_image_iv, "field 'profileImageIv'");
    // castView checks that the found view fits the field's declared type, here ImageView, and
    // fails with the same label when the layout uses a different widget type.
    target.profileImageIv = finder.castView(view, R.id.profile_image_iv, "field 'profileImageIv'");
    view = finder.findRequiredView(source, R.id.profile_name_tv, "field 'profileNameTv'");
    target.profileNameTv = finder.castView(view, R.id.profile_name_tv, "field 'profileNameTv'");
    view = finder.findRequiredView(source, R.id.profile_header_ll, "field 'profileHeaderLl'");
    target.profileHeaderLl = finder.castView(view, R.id.profile_header_ll, "field 'profileHeaderLl'");
    view = finder.findRequiredView(source, R.id.profile_recommendations_header_tv, "field 'profileRecommendationsHeaderTv'");
    target.profileRecommendationsHeaderTv = finder.castView(view, R.id.profile_recommendations_header_tv, "field 'profileRecommendationsHeaderTv'");
    view = finder.findRequiredView(source, R.id.profile_ltm_tv, "field 'profileLtmTv'");
    target.profileLtmTv = finder.castView(view, R.id.profile_ltm_tv, "field 'profileLtmTv'");
    view = finder.findRequiredView(source, R.id.profile_ltm_count_tv, "field 'profileLtmCountTv'");
    target.profileLtmCountTv = finder.castView(view, R.id.profile_ltm_count_tv, "field 'profileLtmCountTv'");
    // The label names both the field and the click method, because this one view fills
    // profileLtmFl and also sends its taps to onCatClicked.
    view = finder.findRequiredView(source, R.id.profile_ltm_fl, "field 'profileLtmFl' and method 'onCatClicked'");
    target.profileLtmFl = finder.castView(view, R.id.profile_ltm_fl, "field 'profileLtmFl'");
    // DebouncingOnClickListener lets the first tap through and ignores further taps until the main
    // thread re-enables it. A quick double tap therefore opens one reasons screen, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on as is, so onCatClicked can switch on its id. The same
        // method serves both the looking-to-meet and the interested-in frames.
        target.onCatClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_interested_in_tv, "field 'profileInterestedInTv'");
    target.profileInterestedInTv = finder.castView(view, R.id.profile_interested_in_tv, "field 'profileInterestedInTv'");
    view = finder.findRequiredView(source, R.id.profile_interested_in_count_tv, "field 'profileInterestedInCountTv'");
    target.profileInterestedInCountTv = finder.castView(view, R.id.profile_interested_in_count_tv, "field 'profileInterestedInCountTv'");
    view = finder.findRequiredView(source, R.id.profile_interested_in_fl, "field 'profileInterestedInFl' and method 'onCatClicked'");
    target.profileInterestedInFl = finder.castView(view, R.id.profile_interested_in_fl, "field 'profileInterestedInFl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCatClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_profile_header_tv, "field 'profileProfileHeaderTv'");
    target.profileProfileHeaderTv = finder.castView(view, R.id.profile_profile_header_tv, "field 'profileProfileHeaderTv'");
    view = finder.findRequiredView(source, R.id.profile_details_first_name_tv, "field 'profileDetailsFirstNameTv'");
    target.profileDetailsFirstNameTv = finder.castView(view, R.id.profile_details_first_name_tv, "field 'profileDetailsFirstNameTv'");
    view = finder.findRequiredView(source, R.id.profile_details_first_name_et, "field 'profileDetailsFirstNameEt'");
    target.profileDetailsFirstNameEt = finder.castView(view, R.id.profile_details_first_name_et, "field 'profileDetailsFirstNameEt'");
    view = finder.findRequiredView(source, R.id.profile_details_last_name_tv, "field 'profileDetailsLastNameTv'");
    target.profileDetailsLastNameTv = finder.castView(view, R.id.profile_details_last_name_tv, "field 'profileDetailsLastNameTv'");
    view = finder.findRequiredView(source, R.id.profile_details_last_name_et, "field 'profileDetailsLastNameEt'");
    target.profileDetailsLastNameEt = finder.castView(view, R.id.profile_details_last_name_et, "field 'profileDetailsLastNameEt'");
    view = finder.findRequiredView(source, R.id.profile_details_jobtitle_tv, "field 'profileDetailsJobtitleTv'");
    target.profileDetailsJobtitleTv = finder.castView(view, R.id.profile_details_jobtitle_tv, "field 'profileDetailsJobtitleTv'");
    view = finder.findRequiredView(source, R.id.profile_details_jobtitle_et, "field 'profileDetailsJobtitleEt'");
    target.profileDetailsJobtitleEt = finder.castView(view, R.id.profile_details_jobtitle_et, "field 'profileDetailsJobtitleEt'");
    view = finder.findRequiredView(source, R.id.profile_details_company_tv, "field 'profileDetailsCompanyTv'");
    target.profileDetailsCompanyTv = finder.castView(view, R.id.profile_details_company_tv, "field 'profileDetailsCompanyTv'");
    view = finder.findRequiredView(source, R.id.profile_details_company_et, "field 'profileDetailsCompanyEt'");
    target.profileDetailsCompanyEt = finder.castView(view, R.id.profile_details_company_et, "field 'profileDetailsCompanyEt'");
    view = finder.findRequiredView(source, R.id.profile_details_summary_tv, "field 'profileDetailsSummaryTv'");
    target.profileDetailsSummaryTv = finder.castView(view, R.id.profile_details_summary_tv, "field 'profileDetailsSummaryTv'");
    view = finder.findRequiredView(source, R.id.profile_details_summary_et, "field 'profileDetailsSummaryEt'");
    target.profileDetailsSummaryEt = finder.castView(view, R.id.profile_details_summary_et, "field 'profileDetailsSummaryEt'");
    view = finder.findRequiredView(source, R.id.fragment_menu_profile_sv, "field 'fragmentMenuProfileSv'");
    target.fragmentMenuProfileSv = finder.castView(view, R.id.fragment_menu_profile_sv, "field 'fragmentMenuProfileSv'");
    // The save button forwards to onViewClicked, which hides the keyboard and then saves through
    // postProfile.
    view = finder.findRequiredView(source, R.id.profile_btn, "field 'profileBtn' and method 'onViewClicked'");
    target.profileBtn = finder.castView(view, R.id.profile_btn, "field 'profileBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.profile_details_headline_tv, "field 'profileDetailsHeadlineTv'");
    target.profileDetailsHeadlineTv = finder.castView(view, R.id.profile_details_headline_tv, "field 'profileDetailsHeadlineTv'");
    view = finder.findRequiredView(source, R.id.profile_details_headline_et, "field 'profileDetailsHeadlineEt'");
    target.profileDetailsHeadlineEt = finder.castView(view, R.id.profile_details_headline_et, "field 'profileDetailsHeadlineEt'");
    view = finder.findRequiredView(source, R.id.profile_details_location_tv, "field 'profileDetailsLocationTv'");
    target.profileDetailsLocationTv = finder.castView(view, R.id.profile_details_location_tv, "field 'profileDetailsLocationTv'");
    view = finder.findRequiredView(source, R.id.profile_details_location_et, "field 'profileDetailsLocationEt'");
    target.profileDetailsLocationEt = finder.castView(view, R.id.profile_details_location_et, "field 'profileDetailsLocationEt'");
    view = finder.findRequiredView(source, R.id.profile_headline_tv, "field 'profileHeadlineTv'");
    target.profileHeadlineTv = finder.castView(view, R.id.profile_headline_tv, "field 'profileHeadlineTv'");
    view = finder.findRequiredView(source, R.id.profile_pb, "field 'profilePb'");
    target.profilePb = finder.castView(view, R.id.profile_pb, "field 'profilePb'");
    view = finder.findRequiredView(source, R.id.profile_image_fl, "field 'profileImageFl' and method 'onImageClicked'");
    target.profileImageFl = finder.castView(view, R.id.profile_image_fl, "field 'profileImageFl'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onImageClicked takes no parameter, so the clicked view is dropped here and only the call
        // is forwarded.
        target.onImageClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.qr_code_text, "field 'qrCodeText'");
    target.qrCodeText = finder.castView(view, R.id.qr_code_text, "field 'qrCodeText'");
    view = finder.findRequiredView(source, R.id.qr_code_container, "field 'qrCodeContainer' and method 'showQRCode'");
    // Assigned without castView because qrCodeContainer is declared as a plain View, which needs
    // no type check.
    target.qrCodeContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showQRCode();
      }
    });
    view = finder.findRequiredView(source, R.id.profile_metadata_container, "field 'metadataContainer'");
    target.metadataContainer = view;
    view = finder.findRequiredView(source, R.id.profile_metadata_text, "field 'profileMetadataText'");
    target.profileMetadataText = finder.castView(view, R.id.profile_metadata_text, "field 'profileMetadataText'");
    // The back button has no field in the fragment. Only its click listener is set, and the view
    // is not kept, which is why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClicked(p0);
      }
    });
    // Like the back button, the metadata button container is bound only for its click, which goes
    // to onChangeMetadataClick.
    view = finder.findRequiredView(source, R.id.profile_metadata_button_container, "method 'onChangeMetadataClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangeMetadataClick();
      }
    });
  }

  /**
   * Runs when the fragment releases its views: the parent clears its own fields first, then each
   * field set in bind is nulled. The click listeners stay on the views themselves, but the
   * fragment drops its references. After this, every view field is null, which is what the
   * fragment's null checks on profileDetailsFirstNameEt rely on.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    // Keep this list in step with bind. A field bound there but missing here would keep its view
    // reachable after the layout is destroyed.
    target.profileImageIv = null;
    target.profileNameTv = null;
    target.profileHeaderLl = null;
    target.profileRecommendationsHeaderTv = null;
    target.profileLtmTv = null;
    target.profileLtmCountTv = null;
    target.profileLtmFl = null;
    target.profileInterestedInTv = null;
    target.profileInterestedInCountTv = null;
    target.profileInterestedInFl = null;
    target.profileProfileHeaderTv = null;
    target.profileDetailsFirstNameTv = null;
    target.profileDetailsFirstNameEt = null;
    target.profileDetailsLastNameTv = null;
    target.profileDetailsLastNameEt = null;
    target.profileDetailsJobtitleTv = null;
    target.profileDetailsJobtitleEt = null;
    target.profileDetailsCompanyTv = null;
    target.profileDetailsCompanyEt = null;
    target.profileDetailsSummaryTv = null;
    target.profileDetailsSummaryEt = null;
    target.fragmentMenuProfileSv = null;
    target.profileBtn = null;
    target.profileDetailsHeadlineTv = null;
    target.profileDetailsHeadlineEt = null;
    target.profileDetailsLocationTv = null;
    target.profileDetailsLocationEt = null;
    target.profileHeadlineTv = null;
    target.profilePb = null;
    target.profileImageFl = null;
    target.toolbarTitle = null;
    target.qrCodeText = null;
    target.qrCodeContainer = null;
    target.metadataContainer = null;
    target.profileMetadataText = null;
  }
}
