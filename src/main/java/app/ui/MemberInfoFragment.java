/*
 * Settings screen that shows the logged-in member's profile and offers change and delete actions.
 * onContentResume requests whatever is still missing (guide text, reason list, shop list, member
 * profile) in one batch. onApiResult stores each response in its field and redraws only the part
 * of the view that depends on it, so the screen fills in whatever order results arrive. The
 * member, shops, reasons and guideText fields are shared by the result handler, the drawing
 * methods and the change button, which passes them on in a Bundle. When the user is not logged in,
 * a disabled-function layout is inflated instead.
 */
package app.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.api.response.ReasonListResponse;
import app.api.response.MemberInformationResponse;
import app.api.response.MemberProfileResponse;
import app.http.HttpRequestManager;
import app.log.Logger;
import app.model.MemberAddress;
import app.model.MemberProfile;
import app.model.Place;
import app.model.ReasonRecord;
import app.garlevik.PreferenceStore;
import app.ui.list.ReasonCheckBoxAdapter;
import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;

public final class MemberInfoFragment extends SettingBaseFragment implements View.OnClickListener, ReasonCheckBoxAdapter.CheckBoxListener {
    public static final int DEFAULT_ID = 0;
    /**
     * Stays null until a USER_INFO result arrives, and is set back to null after a delete;
     * showUserInfo and onContentResume both branch on it.
     */
    public MemberProfile member = null;
    /**
     * Only null counts as not fetched in onContentResume; an empty guide that was fetched is not
     * requested again, and showGuide hides it.
     */
    public String guideText = null;
    public ArrayList<Place> shops = null;
    public ArrayList<ReasonRecord> reasons = null;
    public ReasonCheckBoxAdapter reasonAdapter = null;

    /**
     * Builds one item per reason, checked when the member's reasonIds contains the reason's id.
     * Example: reasons with ids 1, 2 and 3 and reasonIds [2] give three items with only the second
     * checked. With no reasons the list is empty; with no member or no reasonIds every item is
     * unchecked.
     */
    public final ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> buildReasonItems() {
        ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> items = new ArrayList<>();
        ArrayList<ReasonRecord> reasonList = this.reasons;
        if (reasonList != null) {
            ArrayList<Long> selectedIds = null;
            MemberProfile record = this.member;
            if (record != null) {
                selectedIds = record.reasonIds;
            }
            for (ReasonRecord valueRecord : reasonList) {
                items.add(new ReasonCheckBoxAdapter.CheckBoxItem(valueRecord.id, valueRecord.name, selectedIds != null ? selectedIds.contains(valueRecord.id) : false));
            }
        }
        return items;
    }

    /**
     * Before the adapter exists, setupReasonList creates it from freshly built items. Afterwards
     * the same adapter is attached again and handed the new items.
     */
    public final void refreshReasonList(View view) {
        if (view == null) {
            return;
        }
        ArrayList<ReasonCheckBoxAdapter.CheckBoxItem> items = buildReasonItems();
        if (this.reasonAdapter == null) {
            setupReasonList(view);
            return;
        }
        ((RecyclerView) view.findViewById(R.id.reasonList)).setAdapter(this.reasonAdapter);
        this.reasonAdapter.setItems(items);
    }

    /**
     * A GridLayoutManager with a span count of 1 lays the reasons out in a single column. The
     * adapter is created only once, from the data held at that moment, and is reused on later
     * calls.
     */
    public final void setupReasonList(View view) {
        if (view == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.reasonList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        if (this.reasonAdapter == null) {
            this.reasonAdapter = new ReasonCheckBoxAdapter(getContext(), buildReasonItems(), this);
        }
        recyclerView.setAdapter(this.reasonAdapter);
    }

    /**
     * Needs both member and its favoriteShopIds. The text is built from the shop list and those ids, so
     * it is drawn again when the shop list arrives.
     */
    public final void showFavoriteShop(View view) {
        if (view == null) {
            return;
        }
        MemberProfile record = this.member;
        if (record == null) {
            return;
        }
        // Without favoriteShopIds the text view keeps what it already shows; the shop list is
        // passed as it is, even when it is still null.
        ArrayList<Long> arrayList = record.favoriteShopIds;
        if (arrayList != null) {
            ((TextView) view.findViewById(R.id.favoriteShop)).setText(MemberRegisterFragment.favoriteShopText(this.shops, arrayList));
        }
    }

    public final void showGuide(View view, String str) {
        if (view == null) {
            Logger.warn("view is null.");
            return;
        }
        View guideLayout = view.findViewById(R.id.guideLayout);
        // Null or empty text hides the whole guide layout rather than showing an empty box.
        if (TextUtils.isEmpty(str)) {
            guideLayout.setVisibility(View.GONE);
            return;
        }
        guideLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) view.findViewById(R.id.guide);
        if (textView != null) {
            textView.setText(str);
        }
    }

    /**
     * With no member, the delete button is disabled and the content is made INVISIBLE. Otherwise
     * every field is drawn from member.
     */
    public final void showUserInfo(View view) {
        if (view == null) {
            return;
        }
        Button button = (Button) view.findViewById(R.id.deleteButton);
        MemberProfile record = this.member;
        if (record == null) {
            button.setEnabled(false);
            setViewVisibility(view, View.INVISIBLE);
            return;
        }
        // Delete is enabled only when the member does not need setup.
        button.setEnabled(!record.needsSetup());
        ((TextView) view.findViewById(R.id.lastNameValue)).setText(this.member.lastName);
        ((TextView) view.findViewById(R.id.firstNameValue)).setText(this.member.firstName);
        ((TextView) view.findViewById(R.id.lastNameKanaValue)).setText(this.member.lastNameKana);
        ((TextView) view.findViewById(R.id.firstNameKanaValue)).setText(this.member.firstNameKana);
        MemberAddress memberAddress = this.member.address;
        // Empty address parts skip setText, so each TextView keeps whatever it already shows.
        if (memberAddress != null) {
            TextView textView = (TextView) view.findViewById(R.id.zipValue);
            String str = memberAddress.zip;
            if (!TextUtils.isEmpty(str)) {
                textView.setText(str);
            }
            TextView textView2 = (TextView) view.findViewById(R.id.prefectureValue);
            String str2 = memberAddress.prefecture;
            if (!TextUtils.isEmpty(str2)) {
                textView2.setText(str2);
            }
            TextView textView3 = (TextView) view.findViewById(R.id.cityValue);
            String str3 = memberAddress.city;
            if (!TextUtils.isEmpty(str3)) {
                textView3.setText(str3);
            }
            TextView textView4 = (TextView) view.findViewById(R.id.otherValue);
            String str4 = memberAddress.other;
            if (!TextUtils.isEmpty(str4)) {
                textView4.setText(str4);
            }
        }
        // The birthday is formatted as yyyy.MM.dd; when it is null, the field is left unchanged.
        Long birthday = this.member.birthday;
        if (birthday != null) {
            ((TextView) view.findViewById(R.id.birthdayValue)).setText(CommonUtils.formatDate(birthday.longValue(), "yyyy.MM.dd", null));
        }
        ((TextView) view.findViewById(R.id.telValue)).setText(this.member.tel);
        // 1 maps to male, 2 to female, and any other value to unknown.
        int rank = this.member.gender;
        String gender;
        if (rank != 1) {
            if (rank != 2) {
                gender = getString(R.string.member_gender_unknown);
            } else {
                gender = getString(R.string.member_gender_female);
            }
        } else {
            gender = getString(R.string.member_gender_male);
        }
        if (!TextUtils.isEmpty(gender)) {
            ((TextView) view.findViewById(R.id.genderValue)).setText(gender);
        }
        // The member's reasonIds decide which reason boxes are checked, so the list is rebuilt
        // whenever the member is drawn.
        refreshReasonList(view);
        String livingTogether;
        // Values 1 to 6 map to resources _0 to _5, one lower than the value; for example 3 selects
        // member_living_together_2. Any other value gives an empty string, and the field is left
        // unchanged.
        switch (this.member.livingTogether) {
            case 1:
                livingTogether = getString(R.string.member_living_together_0);
                break;
            case 2:
                livingTogether = getString(R.string.member_living_together_1);
                break;
            case 3:
                livingTogether = getString(R.string.member_living_together_2);
                break;
            case 4:
                livingTogether = getString(R.string.member_living_together_3);
                break;
            case 5:
                livingTogether = getString(R.string.member_living_together_4);
                break;
            case 6:
                livingTogether = getString(R.string.member_living_together_5);
                break;
            default:
                livingTogether = "";
                break;
        }
        if (!TextUtils.isEmpty(livingTogether)) {
            ((TextView) view.findViewById(R.id.livingTogetherValue)).setText(livingTogether);
        }
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.purpose);
        // The check is posted and runs on a later turn of the main thread's queue. It reads
        // this.member at that time: purpose 1 checks purposeYourself, 2 checks purposeOther, and
        // anything else clears the group.
        radioGroup.post(new Runnable() {
            @Override
            public final void run() {
                int level = MemberInfoFragment.this.member.purpose;
                if (level != 1) {
                    if (level != 2) {
                        radioGroup.clearCheck();
                    } else {
                        radioGroup.check(R.id.purposeOther);
                    }
                } else {
                    radioGroup.check(R.id.purposeYourself);
                }
            }
        });
        showFavoriteShop(view);
    }

    @Override
    public final boolean isCheckable() {
        return false;
    }

    @Override
    public final void onItemChanged() {
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View viewInflate;
        setHomeAsUpIndicator(R.drawable.ic_ico_arrow_left);
        Bundle bundle2 = getArguments();
        if (bundle2 != null) {
            setTitleText(bundle2.getString("BUNDLE_KEY_TITLE"));
        }
        // The logged-in state decides the layout. On a logged-in view, whatever data is already
        // held is drawn at once, for example when the view is recreated after the results have
        // arrived.
        if (PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
            viewInflate = layoutInflater.inflate(R.layout.fragment_setting_member_info, viewGroup, false);
            setClickListener(viewInflate.findViewById(R.id.changeButton), this);
            setClickListener(viewInflate.findViewById(R.id.deleteButton), this);
            showGuide(viewInflate, this.guideText);
            showUserInfo(viewInflate);
            // When a member is present, showUserInfo has already created the adapter through
            // refreshReasonList, so this call reattaches the same adapter.
            setupReasonList(viewInflate);
        } else {
            viewInflate = layoutInflater.inflate(R.layout.fragment_disabled_function, viewGroup, false);
        }
        return viewInflate;
    }

    /**
     * Dispatch by result code: -3 delete error; 7 shop list; 24 guide; 41 reasons; 100 end of the
     * batch; 12 profile; 13 delete complete; every other code is treated as an error.
     */
    @Override
    public final void onApiResult(int code, HttpRequestManager httpRequestManager) {
        if (code != -3) {
            if (code != 7) {
                if (code != 24) {
                    if (code != 41) {
                        if (code != 100) {
                            if (code != 12) {
                                if (code != 13) {
                                    HttpRequestManager.RequestType requestType = lastRequestType;
                                    requestType.toString();
                                    // A failed profile load leaves nothing to change or delete, so
                                    // both buttons are disabled.
                                    if (requestType == HttpRequestManager.RequestType.USER_INFO) {
                                        View view = getView();
                                        if (view != null) {
                                            view.findViewById(R.id.changeButton).setEnabled(false);
                                            view.findViewById(R.id.deleteButton).setEnabled(false);
                                        }
                                    }
                                    httpRequestManager.cancelRequests();
                                    hideProgress();
                                    showErrorDialog(code);
                                } else {
                                    // The deleted profile is dropped so the refresh on dismiss loads it again.
                                    this.member = null;
                                    showMessageDialog(R.string.member_delete_complete_dialog_message, new DialogDismissRefresher(this));
                                }
                            } else {
                                // A null response keeps the previous member, which is then
                                // redrawn.
                                MemberProfileResponse memberProfileResponse = httpRequestManager.userInfo;
                                if (memberProfileResponse != null) {
                                    this.member = memberProfileResponse.memberProfile;
                                }
                                showUserInfo(getView());
                            }
                        } else {
                            // Code 100 makes the content VISIBLE again, undoing the INVISIBLE that
                            // showUserInfo sets while no member is held.
                            httpRequestManager.cancelRequests();
                            hideProgress();
                            setViewVisibility(getView(), View.VISIBLE);
                        }
                    } else {
                        ReasonListResponse genreResponse = httpRequestManager.userReasons;
                        if (genreResponse != null) {
                            this.reasons = genreResponse.reasons;
                        }
                        refreshReasonList(getView());
                    }
                } else {
                    MemberInformationResponse memberInformationResponse = httpRequestManager.userInfoGuide;
                    if (memberInformationResponse != null) {
                        // The guide is kept so that later resumes skip USER_INFO_GUIDE and the
                        // change screen receives it.
                        String guide = this.guideText = memberInformationResponse.memberInformation;
                        showGuide(getView(), guide);
                    }
                }
            } else {
                // The shop list is stored even if it is null; onContentResume then requests it
                // again on a later fetch.
                this.shops = httpRequestManager.shopList;
                showFavoriteShop(getView());
            }
        } else {
            showMessageDialog(R.string.member_delete_error_dialog_message, null);
        }
    }

    @Override
    public final void onContentResume() {
        // A fetch happens only when the member or the guide is missing, and reasons and shops are
        // added only then. A missing shop list alone triggers no request. Example: after a delete,
        // member is null, so USER_INFO is requested along with anything else still missing.
        if (this.member == null || this.guideText == null) {
            if (PreferenceStore.getInstance(requireContext()).isLoggedIn()) {
                ArrayList<HttpRequestManager.RequestType> arrayList = new ArrayList<>();
                if (this.guideText == null) {
                    arrayList.add(HttpRequestManager.RequestType.USER_INFO_GUIDE);
                }
                if (this.reasons == null) {
                    arrayList.add(HttpRequestManager.RequestType.REASON_LIST);
                }
                if (this.shops == null) {
                    arrayList.add(HttpRequestManager.RequestType.SHOP_LIST);
                }
                if (this.member == null) {
                    arrayList.add(HttpRequestManager.RequestType.USER_INFO);
                }
                HttpRequestManager requestManager = getRequestManager();
                showProgress();
                // A false return means nothing was started, so the progress is hidden at once.
                if (!requestManager.startRequests(arrayList)) {
                    hideProgress();
                }
            }
        }
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        if (id != R.id.changeButton) {
            if (id != R.id.deleteButton) {
                return;
            }
            // Deletion goes through a confirmation dialog whose listener holds this fragment.
            showConfirmDialog(R.string.member_info_delete_confirm_message, new UserDeleteConfirmListener(this));
            return;
        }
        Bundle bundle = new Bundle();
        // The member, guide and shops are put even when null, while the reason list is added only
        // when present.
        bundle.putInt("BUNDLE_KEY_MEMBER_REGISTER_FROM_SCREEN", 1);
        bundle.putSerializable("BUNDLE_KEY_MEMBER_REGISTER_INIT_DATA", this.member);
        bundle.putString("BUNDLE_KEY_MEMBER_REGISTER_GUIDE", this.guideText);
        bundle.putSerializable("BUNDLE_KEY_MEMBER_REGISTER_SHOP_LIST", this.shops);
        ArrayList<ReasonRecord> arrayList = this.reasons;
        if (arrayList != null) {
            bundle.putSerializable("BUNDLE_KEY_MEMBER_REGISTER_REASON_LIST", arrayList);
        }
        openSettingDialog(SettingActivity.SettingScreen.MEMBER_REGISTER, bundle, 1);
    }
}
