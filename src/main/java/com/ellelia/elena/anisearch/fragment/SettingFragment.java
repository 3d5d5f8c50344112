/*
 * Settings screen that shows a server notice, sends user suggestions, changes the member nickname
 * and switches a favorites option on or off. Each action builds a KidsTimeHttpRequest whose
 * message key is the endpoint path, and this fragment is its listener, so success and fail branch
 * on that same key. Member id, nickname, app mode and the favorites flag are read from one shared
 * preferences file, and the new nickname and flag are written back to it. setLoadingState(true)
 * locks the inputs before a request; refreshLayout at the end of success, or fail directly,
 * unlocks them. Turning favorites on pages through the server list into the local DatabaseHelper
 * table before the switch shows on.
 */
package com.ellelia.elena.anisearch.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellelia.elena.anisearch.PopupConfirmActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.cons.APIConstants;
import com.ellelia.elena.anisearch.db.DatabaseHelper;
import com.ellelia.elena.anisearch.http.KidsTimeGson;
import com.ellelia.elena.anisearch.http.KidsTimeHttpRequest;
import com.ellelia.elena.anisearch.http.KidsTimeHttpResponseModel;
import com.ellelia.elena.anisearch.model.FavoriteProgramRow;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;

public final class SettingFragment extends Fragment implements KidsTimeHttpRequest.IKidstimeHttpListener, View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores mContent and onCreate reads it back.
     */
    private static final String KEY_CONTENT = "SettingFragment:Content";
    /**
     * Filled from the setting-info response; stays null until that request succeeds, which is why
     * refreshLayout guards its use.
     */
    SettingInfoModel settingInfoModel;
    FrameLayout settingLayout;
    TextView noticeText, suggestionText;
    Button suggestionSubmitBtn;
    EditText contentsInputEdit;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    private TextView changeNicknameTitleTextView;
    private EditText changeNicknameSearchEditText;
    private ImageView changeNicknameIconDeleteImageView;
    private Button changeNicknameSearchButton;
    /**
     * choiceNickName holds the name sent by requestChangeNickName, so the success handler can
     * store it once the server accepts it.
     */
    private String nickName, changeNicknameSearchKeyword, choiceNickName;
    /**
     * Member id from preferences; -1 when none is stored, and sent as mbrId with every request.
     */
    private int memberId;
    private SharedPreferences prefs;
    private ImageView settingFavoriteFunctionImage;

    /**
     * Mirrors the stored favorites flag and decides whether a tap on the switch asks to disable or
     * to enable.
     */
    boolean settingFavoriteFunction = false;
    private LinearLayout settingOptionLayout;
    /**
     * Zero-based page of the favorites list to ask for next; page 0 also makes
     * requestFavoriteProgramForFunction clear the local table.
     */
    private int pageNumberFavoriteList = 0;
    private int totalCountFavoriteList = 0;
    /**
     * Server paging marker; only "y", in any case, triggers a request for the following page.
     */
    private String hasNextPageFavoriteList = "N";

    private String mContent = "???";

    /**
     * Joins the content string 20 times with single spaces; deleteCharAt drops the trailing space,
     * so "ab" gives 20 copies of "ab" with 19 spaces between them.
     */
    public static SettingFragment newInstance(String content) {
        SettingFragment fragment = new SettingFragment();

        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 20; ++i) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must be loaded here, before onCreateView and the request methods, all of
        // which read prefs.
        prefs = getActivity().getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);

        // Missing values fall back to -1 for the id, an empty nickname and favorites off.
        memberId = prefs.getInt("kidstime_member_id", -1);
        nickName = prefs.getString("kidstime_member_nick_name", "");
        settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);

        // A saved mContent replaces the one set by newInstance when the fragment is recreated.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read again so a view rebuilt after the flag changed still draws the switch to match the
        // stored value.
        settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);

        View view = inflater.inflate(R.layout.mainpage_setting, null);

        settingLayout = (FrameLayout) view.findViewById(R.id.settingLayout);
        noticeText = (TextView)view.findViewById(R.id.noticeText);
        suggestionText = (TextView)view.findViewById(R.id.suggestionText);
        suggestionSubmitBtn = (Button)view.findViewById(R.id.suggestionSubmitBtn);
        contentsInputEdit = (EditText)view.findViewById(R.id.contentsInputEdit);
        suggestionSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text needs at least two characters; with zero or one, the tap does nothing
                // and shows no message.
                if(contentsInputEdit.getText().length() > 1) {
                    // Locks the form until success or fail unlocks it, which also blocks a second
                    // submit while the first is pending.
                    setLoadingState(true);
                    requestRegistSuggestion();
                }
            }
        });

        changeNicknameTitleTextView = (TextView)view.findViewById(R.id.changeNicknameTitleTextView);
        changeNicknameSearchEditText = (EditText)view.findViewById(R.id.changeNicknameSearchEditText);
        changeNicknameIconDeleteImageView = (ImageView) view.findViewById(R.id.changeNicknameIconDeleteImageView);
        changeNicknameSearchButton = (Button) view.findViewById(R.id.changeNicknameSearchButton);

        settingFavoriteFunctionImage = (ImageView)view.findViewById(R.id.settingFavoriteFunctionImage);
        if(settingFavoriteFunction)settingFavoriteFunctionImage.setImageResource(R.drawable.switch_on);
        else                       settingFavoriteFunctionImage.setImageResource(R.drawable.switch_off);
        settingFavoriteFunctionImage.setOnClickListener(this);

        changeNicknameTitleTextView.setText(getString(R.string.settings_title_string_change_nickname)
                + " - [" + nickName + "]");
        changeNicknameSearchButton.setOnClickListener(searchClickListener);
        changeNicknameIconDeleteImageView.setOnClickListener(searchClickListener);
        // The keyboard's search action reuses the button's handler by passing the button view, so
        // both paths run the same length check.
        changeNicknameSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    searchClickListener.onClick(changeNicknameSearchButton);
                    return true;
                }
                return false;
            }
        });

        changeNicknameSearchEditText.addTextChangedListener(pgmSearchTextWatcher);

        settingOptionLayout = (LinearLayout)view.findViewById(R.id.settingOptionLayout);
        // The option block shows only when the stored app mode is something other than "N"
        // (compared ignoring case); a missing value counts as "N".
        if(prefs.getString("kidstime_app_mode", "N").equalsIgnoreCase("N"))
            settingOptionLayout.setVisibility(View.GONE);
        else
            settingOptionLayout.setVisibility(View.VISIBLE);

        loadingLayout = (LinearLayout)view.findViewById(R.id.loadingLayout);
        loadingImage = (ImageView)view.findViewById(R.id.loadingImage);

        // The form starts locked and opens only when the setting-info request finishes, through
        // refreshLayout on success or directly in fail.
        setLoadingState(true);

        requestSettingInfo();
        return view;
    }

    /**
     * Single switch for every control that can start a request: the suggestion box and button, the
     * nickname field, clear icon and button, and the favorites switch.
     */
    private void setLoadingState(boolean isLoading) {
        if(isLoading) {
            contentsInputEdit.setEnabled(false);
            suggestionSubmitBtn.setEnabled(false);
            loadingLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            ((AnimationDrawable) loadingImage.getDrawable()).start();

            changeNicknameSearchEditText.setEnabled(false);
            changeNicknameIconDeleteImageView.setClickable(false);
            changeNicknameSearchButton.setEnabled(false);

            settingFavoriteFunctionImage.setClickable(false);
        }else {
            contentsInputEdit.setEnabled(true);
            suggestionSubmitBtn.setEnabled(true);
            loadingLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.GONE);

            changeNicknameSearchEditText.setEnabled(true);
            changeNicknameIconDeleteImageView.setClickable(true);
            changeNicknameSearchButton.setEnabled(true);

            settingFavoriteFunctionImage.setClickable(true);
        }
    }

    /**
     * Called at the end of every success that does not return early, so it also ends loading for
     * suggestion, nickname and last-page favorites replies.
     */
    private void refreshLayout()
    {
        // settingInfoModel is null when this runs before the setting info has arrived, and the
        // catch keeps that from stopping the unlock below.
        try {
            noticeText.setText(settingInfoModel.notice);
        }catch (Exception e) { }

        setLoadingState(false);
    }

    public void requestSettingInfo() {
        // The constructor argument is the message key success and fail compare against, so it must
        // match the path strings in their branches.
        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_setting_info.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_setting_info.php"));

        request.addParam("mbrId", memberId);
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getActivity().getPackageName());

        request.requestHttp(this);
    }

    public void requestRegistSuggestion() {
        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/regist_suggestion.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/regist_suggestion.php"));

        request.addParam("mbrId", memberId);
        // Sends the whole text as typed, without trimming, unlike the nickname path.
        request.addParam("content", contentsInputEdit.getText().toString());
        request.addParam("packageName", getActivity().getPackageName());
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getActivity().getPackageName());

        request.requestHttp(this);
    }

    /**
     * Keeps the requested name in choiceNickName before sending, since the reply alone does not
     * carry the name that was asked for.
     */
    public void requestChangeNickName(String finalRequestNickName)
    {
        choiceNickName = finalRequestNickName;

        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/update_nick_name.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/update_nick_name.php"));

        request.addParam("mbrId", memberId);
        request.addParam("nickName", choiceNickName);
        request.addParam("packageName", getActivity().getPackageName());
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getActivity().getPackageName());

        request.requestHttp(this);

    }

    public void requestFavoriteProgramForFunction()
    {
        // A rebuild starts from an empty local table; later pages only add rows to it.
        if(pageNumberFavoriteList == 0)
        {
            DatabaseHelper db = new DatabaseHelper(getContext());

            db.clear();
        }

        KidsTimeHttpRequest request = new KidsTimeHttpRequest("/kidstime/get_favorite_pgm_list_v3.php");
        request.setUrl(APIConstants.getRequestApiUrl("/kidstime/get_favorite_pgm_list_v3.php"));
        request.addParam("mbrId", memberId);
        request.addParam("pageNumber", pageNumberFavoriteList);
        // Every page, including follow-ups, sends the same initLoad value; only pageNumber changes
        // between calls.
        request.addParam("initLoad", "initPaging");
        request.addParam("appVersionCode", prefs.getInt("kidstime_app_version_code", 0));
        request.addParam("appPackageName", getActivity().getPackageName());
        request.requestHttp(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
    @Override
    public void success(KidsTimeHttpResponseModel responseModel)
    {
        // The parsed notice is shown by refreshLayout at the bottom of this method, not here.
        if (responseModel.messageKey.equals("/kidstime/get_setting_info.php")) {

            settingInfoModel = (SettingInfoModel) KidsTimeGson.convertJson2Model(SettingInfoModel.class, responseModel.resultMap);
        }
        else
        if (responseModel.messageKey.equals("/kidstime/regist_suggestion.php")) {

            CompUtil.showToast(getActivity().getApplicationContext(), "등록되었습니다.");

            // Clearing the box after a confirmed post keeps the same text from going out twice.
            contentsInputEdit.setText("");
        }
        else
        if (responseModel.messageKey.equals("/kidstime/update_nick_name.php")) {

            ChangeNickNameResponseClass response = (ChangeNickNameResponseClass) KidsTimeGson.convertJson2Model(ChangeNickNameResponseClass.class, responseModel.resultMap);
            // "exist", "exceed" and "error" (any case) each only show the server's message; any
            // other response is taken as accepted.
            if (response.response.equalsIgnoreCase("exist")) {
                CompUtil.showToast(getContext(), response.message);
            }
            else if ((response.response.equalsIgnoreCase("exceed"))) {
                CompUtil.showToast(getContext(), response.message);
            }
            else if ((response.response.equalsIgnoreCase("error"))) {
                CompUtil.showToast(getContext(), response.message);
            }
            else {
                // commit writes the name synchronously, so a later onCreate reading the same key
                // sees the new nickname.
                nickName = choiceNickName;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("kidstime_member_nick_name", choiceNickName);
                editor.commit();

                changeNicknameTitleTextView.setText(getString(R.string.settings_title_string_change_nickname)
                        + " - [" + nickName + "]");
                CompUtil.showToast(getContext(), getString(R.string.message_confirmed));

                changeNicknameSearchEditText.setText("");

                // Loading is also cleared by refreshLayout below; the refusal branches above rely
                // on that call alone.
                setLoadingState(false);
            }
        }
        else
        if (responseModel.messageKey.equals("/kidstime/get_favorite_pgm_list_v3.php")) {

            try {

                // Rows from each page are added to the table that page 0 cleared, so the table
                // grows page by page until the last one.
                DatabaseHelper db = new DatabaseHelper(getContext());

                ProgramPageModel programPageModel = (ProgramPageModel) KidsTimeGson.convertJson2Model(ProgramPageModel.class, responseModel.resultMap);

                for (int i = 0; i < programPageModel.pgmInfoList.size(); ++i) {

                    // pgmId is turned into an Integer here; if that or any other step throws, the
                    // catch skips the rest of the page and the switch stays off, though
                    // refreshLayout still unlocks the form.
                    FavoriteProgramRow row = new FavoriteProgramRow(Integer.valueOf(programPageModel.pgmInfoList.get(i).pgmId), programPageModel.pgmInfoList.get(i).pgmNm, programPageModel.pgmInfoList.get(i).apndImgUrl, programPageModel.pgmInfoList.get(i).recentUploadDate);

                    db.add(row);
                }

                hasNextPageFavoriteList = programPageModel.hasNextPage;
                totalCountFavoriteList = programPageModel.totalCount;

                // Example with three pages: pages 0 and 1 each show a progress toast and request
                // the next page, and page 2 finishes the loop and turns the switch on.
                if (hasNextPageFavoriteList.equalsIgnoreCase("y")) {
                    CompUtil.showToast(getContext(), "리스트 구성 중 - " + (pageNumberFavoriteList + 1) + " 페이지");
                    ++pageNumberFavoriteList;

                    // Returning skips refreshLayout, so the form stays locked across all pages of
                    // the rebuild.
                    requestFavoriteProgramForFunction();
                    // keep the loading state until the last page has arrived
                    return;
                }
                else {
                    CompUtil.showToast(getContext(), "즐겨찾기 최적화 리스트 구성이 완료되었습니다.");

                    settingFavoriteFunctionImage.setImageResource(R.drawable.switch_on);
                    // The flag turns on and is stored only after the last page has been saved
                    // locally.
                    settingFavoriteFunction = true;

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("kidstime_setting_favorite_function", settingFavoriteFunction);
                    editor.commit();
                }
            }
            catch(Exception e) { }

        }

        refreshLayout();
    }

    /**
     * Every failure shows a message per endpoint and unlocks the form; refreshLayout is not
     * called, so the notice text is left as it was.
     */
    @Override
    public void fail(KidsTimeHttpResponseModel responseModel) {

        if (responseModel.messageKey.equals("/kidstime/get_setting_info.php")) {
            CompUtil.showToast(getActivity().getApplicationContext(), "공지사항을 불러오지 못했습니다.");
        }
        else
        if (responseModel.messageKey.equals("/kidstime/regist_suggestion.php")) {
            CompUtil.showToast(getActivity().getApplicationContext(), "등록에 실패했습니다.");
        }
        else
        if (responseModel.messageKey.equals("/kidstime/update_nick_name.php")) {
            CompUtil.showToast(getActivity().getApplicationContext(), "나중에 다시 시도해주세요.");
        }
        else
        if (responseModel.messageKey.equals("/kidstime/get_favorite_pgm_list_v3.php")) {
            CompUtil.showToast(getActivity().getApplicationContext(), "즐겨찾기 리스트 구성에 실패했습니다.");
            try
            {
                // A failed rebuild empties the local table so rows from earlier pages are not
                // kept; errors while clearing are ignored.
                DatabaseHelper db = new DatabaseHelper(getContext());

                db.clear();
            }
            catch (Exception e) { }
        }

        setLoadingState(false);
    }

    @Override
    public void onClick(View view) {

        // Only the favorites switch is registered with this listener; the current flag picks the
        // disable dialog when on and the enable dialog when off.
        if(view.getId() == R.id.settingFavoriteFunctionImage) {
            if(settingFavoriteFunction) confirmEnableFavoriteFunctionDisable();
            else                        confirmEnableFavoriteFunctionEnable();
        }
    }

    /**
     * Gson target for the setting-info result; field names must match the keys in resultMap for
     * values to be filled.
     */
    class SettingInfoModel {
        public String successYn;
        public String notice;
    }

    /**
     * Shared by the clear icon and the search button, telling them apart by view id.
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch(v.getId()) {
                case R.id.changeNicknameIconDeleteImageView:
                    changeNicknameSearchEditText.setText("");
                    break;
                case R.id.changeNicknameSearchButton:
                    // The name is trimmed before the check, so "  a  " counts as one character and
                    // is refused with the minimum-length message.
                    changeNicknameSearchKeyword = changeNicknameSearchEditText.getText().toString().trim();
                    if(changeNicknameSearchKeyword.length() > 1) {
                        confirmNickNamePopup(changeNicknameSearchKeyword);
                    }
                    else
                        CompUtil.showToast(getContext(), getString(R.string.error_message_submit_min_length));
                    break;
            }

        }
    };

    TextWatcher pgmSearchTextWatcher = new TextWatcher(){
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        // The clear icon is visible only while the field holds at least one character.
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            if(s.length() > 0)
                changeNicknameIconDeleteImageView.setVisibility(View.VISIBLE);
            else
                changeNicknameIconDeleteImageView.setVisibility(View.GONE);

        }
    };

    public void confirmNickNamePopup(final String finalRequestNickName)
    {
        // Only the nickname controls are locked while the dialog is open; cancel unlocks them, and
        // OK moves to the full loading lock.
        changeNicknameSearchEditText.setEnabled(false);
        changeNicknameIconDeleteImageView.setClickable(false);
        changeNicknameSearchButton.setEnabled(false);

        new PopupConfirmActivity.Builder(getActivity(), 2131624093L)
                .setMessage(getString(R.string.settings_info_string_change_nickname) + "\n" + "[" + finalRequestNickName + "]\n확정하시겠습니까?")
                .setOkBtnText("확정")
                .setCancelBtnText("취소")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The full lock stays on until the nickname reply or fail clears it.
                        setLoadingState(true);

                        requestChangeNickName(finalRequestNickName);

                    }
                })
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        changeNicknameSearchEditText.setEnabled(true);
                        changeNicknameIconDeleteImageView.setClickable(true);
                        changeNicknameSearchButton.setEnabled(true);

                    }
                })
                .setBackKeyActive(false)
                .show();
    }

    public void confirmEnableFavoriteFunctionEnable()
    {
        // Locking the switch while the dialog is open blocks a second dialog from a double tap;
        // cancel unlocks it, and OK hands that job to the loading state.
        settingFavoriteFunctionImage.setClickable(false);

        new PopupConfirmActivity.Builder(getActivity(), 2131624091L)
                .setMessage(R.string.settings_message_string_favorite_function_enable)
                .setOkBtnText("확정")
                .setCancelBtnText("취소")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        setLoadingState(true);

                        // Resetting to page 0 makes the request clear the local table and start
                        // the paging loop from the first page.
                        pageNumberFavoriteList = 0;

                        requestFavoriteProgramForFunction();

                    }
                })
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        settingFavoriteFunctionImage.setClickable(true);

                    }
                })
                .setBackKeyActive(false)
                .show();
    }

    /**
     * Turning the option off needs no request: OK flips and stores the flag right away and leaves
     * the local table as it is.
     */
    public void confirmEnableFavoriteFunctionDisable()
    {
        settingFavoriteFunctionImage.setClickable(false);

        new PopupConfirmActivity.Builder(getActivity(), 2131624090L)
                .setMessage(R.string.settings_message_string_favorite_function_disable)
                .setOkBtnText("확정")
                .setCancelBtnText("취소")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        settingFavoriteFunctionImage.setImageResource(R.drawable.switch_off);
                        settingFavoriteFunction = false;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("kidstime_setting_favorite_function", settingFavoriteFunction);
                        editor.commit();

                        settingFavoriteFunctionImage.setClickable(true);

                    }
                })
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        settingFavoriteFunctionImage.setClickable(true);

                    }
                })
                .setBackKeyActive(false)
                .show();
    }

    /**
     * Redraws the switch from the stored flag, for callers that changed the preference after this
     * view was built.
     */
    public void notifySettingChangeFavoriteFunction()
    {
        settingFavoriteFunction = prefs.getBoolean("kidstime_setting_favorite_function", false);

        if(settingFavoriteFunction) settingFavoriteFunctionImage.setImageResource(R.drawable.switch_on);
        else                        settingFavoriteFunctionImage.setImageResource(R.drawable.switch_off);

    }

    /**
     * Gson target for the nickname reply; the response field picks the branch in success and
     * message is shown when the name is refused.
     */
    private class ChangeNickNameResponseClass {
        public String response;
        public String isSuccess;
        public String message;
    }
}
