/*
 * Backs the side-menu list: each row shows a menu name, and a tap dispatches on the row's
 * leftMenuNamecode to an invite share, a store review page, a board screen or a favorite dialog.
 * memberId and mbrMbleId are read once from preferences in the constructor and are used only to
 * build the favorite share code. Several actions cast baseContext to Activity or MainActivity, so
 * the adapter must be created with that activity as its context. The favorite reset instead goes
 * through the static MainActivity.mContext.
 */
package com.ellelia.elena.anisearch.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.ellelia.elena.anisearch.MainActivity;
import com.ellelia.elena.anisearch.MyDocumentBoardActivity;
import com.ellelia.elena.anisearch.PopupConfirmActivity;
import com.ellelia.elena.anisearch.ProposalActivity;
import com.ellelia.elena.anisearch.R;
import com.ellelia.elena.anisearch.RecommendBoardActivity;
import com.ellelia.elena.anisearch.http.volley.KidsTimeVolley;
import com.ellelia.elena.anisearch.model.ProgramPageModel;
import com.ellelia.elena.anisearch.util.CompUtil;
import com.ellelia.elena.anisearch.view.CompAlertDialogEditTextView;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuListAdapter extends BaseAdapter implements View.OnClickListener {

    public Context baseContext;
    public LayoutInflater mInflater;
    /**
     * Both are read once in the constructor. -1 and the empty string are the defaults when no
     * member is stored, and later preference changes are not seen until a new adapter is built.
     */
    private int memberId = -1;
    private String mbrMbleId = "";

    private SharedPreferences prefs;
    public List<ProgramPageModel.LeftMenuClass> leftMenuLinkList;

    public LeftMenuListAdapter(Context baseContext) {
        this.baseContext = baseContext;
        mInflater = (LayoutInflater)baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefs = baseContext.getSharedPreferences("kidstime_pref_name", Context.MODE_PRIVATE);
        memberId = prefs.getInt("kidstime_member_id", -1);
        mbrMbleId = prefs.getString("kidstime_member_mobile_id", "");
        // Starting with an empty list lets addData, removeAll and getCount work before setData is
        // called.
        leftMenuLinkList = new ArrayList<>();
    }

    /**
     * Passing null makes getCount return 0 but makes addData and removeAll throw.
     */
    public void setData(List<ProgramPageModel.LeftMenuClass> leftMenuLinkList) {
        this.leftMenuLinkList = leftMenuLinkList;
    }

    public void addData(ProgramPageModel.LeftMenuClass leftMenuClass) {
        leftMenuLinkList.add(leftMenuClass);
    }

    public void removeAll() {
        leftMenuLinkList.clear();
    }

    @Override
    public int getCount() {
        if(leftMenuLinkList == null) return 0;
        return leftMenuLinkList.size();
    }

    @Override
    public Object getItem(int position) {
        if(leftMenuLinkList == null) return null;
        return leftMenuLinkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            int res = R.layout.component_left_menu_cell;
            v = mInflater.inflate(res, parent, false);
        }
        makeProgramView(position, v);
        return v;
    }

    /**
     * Binds one row. Only the name text is left visible; the image area, image, placeholder and
     * source text are hidden on every bind, though their content is still set.
     */
    private void makeProgramView(int position, View v) {

        final ProgramPageModel.LeftMenuClass lmc = leftMenuLinkList.get(position);

        FrameLayout cellLayout = v.findViewById(R.id.leftMenuCellLayout);
        cellLayout.setOnClickListener(this);
        // The tag carries the row position to onClick and is reset on each bind so recycled cells
        // point to their new row.
        cellLayout.setTag(position);
        // Returning false reports the long press as not consumed.
        cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        FrameLayout imageLayout = v.findViewById(R.id.imageMovieLayout);
        NetworkImageView pgmImageView = v.findViewById(R.id.pgmImageView);
        // The image is requested even though its view is hidden a few lines below.
        pgmImageView.setImageUrl(lmc.leftMenuThumbnailUrl, KidsTimeVolley.getImageLoader());

        TextView leftMenuNameText = v.findViewById(R.id.leftMenuNameText);
        TextView sourceText = v.findViewById(R.id.sourceText);
        TextView noImageText = v.findViewById(R.id.noImageText);
        leftMenuNameText.setText(lmc.leftMenuName);
        sourceText.setText(lmc.leftMenuNamecode);
        noImageText.setText(lmc.leftMenuName);
        imageLayout.setVisibility(View.GONE);
        pgmImageView.setVisibility(View.GONE);
        noImageText.setVisibility(View.GONE);
        sourceText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.leftMenuCellLayout) {
            int position = (int) v.getTag();

            String leftMenuNamecode = leftMenuLinkList.get(position).leftMenuNamecode;
            // Switching on a String throws NullPointerException if the namecode is null, and a
            // code not listed here does nothing.
            switch(leftMenuNamecode) {
                case "left_menu_namecode_init_favorite":
                    initFavoritePopup();
                    break;
                case "left_menu_namecode_share_favorite" :
                    showOptionDialogShareFavorite();
                    break;
                case "left_menu_namecode_invite" :
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "모든 애니메이션 링크가 한눈에! [애니링크]");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "[애니링크]"+"모든 애니링크를 한방에!"+"\n"+"애니링크 공식 사이트에서 앱을 다운로드 받으세요!"+"\n"+"https://download-portal.example");
                    shareIntent.setType("text/plain");
                    baseContext.startActivity(shareIntent);
                    break;
                case "left_menu_namecode_review" :
                    // A stored update URL wins; otherwise the store details URI for this package
                    // is used.
                    String updateUrl = prefs.getString("kidstime_update_url", "market://details?id="+baseContext.getPackageName());
                    Intent reviewIntent = new Intent(Intent.ACTION_VIEW);
                    reviewIntent.setData(Uri.parse(updateUrl));
                    // commit writes the flag synchronously before the store page opens, recording
                    // that the user was sent to review.
                    prefs.edit().putString("kidstime_member_evaluate", "Y").commit();
                    baseContext.startActivity(reviewIntent);
                    break;
                case "left_menu_namecode_proposal" :
                    // This requires baseContext to be an Activity. All three board screens use
                    // request code 5006, so a result handler cannot tell them apart by code alone.
                    Intent proposalIntent = new Intent(baseContext, ProposalActivity.class);
                    ((Activity)baseContext).startActivityForResult(proposalIntent, 5006);
                    break;
                case "left_menu_namecode_recommend_board" :
                    Intent recommendBoardIntent = new Intent(baseContext, RecommendBoardActivity.class);
                    ((Activity)baseContext).startActivityForResult(recommendBoardIntent, 5006);
                    break;
                case "left_menu_namecode_mydocument_board" :
                    Intent myDocumentIntent = new Intent(baseContext, MyDocumentBoardActivity.class);
                    ((Activity)baseContext).startActivityForResult(myDocumentIntent, 5006);
                    break;
            }
        }
    }

    /**
     * Asks before resetting favorites. OK calls initFavorite through MainActivity.mContext, Cancel
     * does nothing, and the back key cannot dismiss the popup.
     */
    private void initFavoritePopup() {
        new PopupConfirmActivity.Builder(baseContext, R.style.alertDialog)
                .setMessage(R.string.popup_message_init_favorite)
                .setOkBtnText("초기화")
                .setCancelBtnText("취소")
                .setOkClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((MainActivity)MainActivity.mContext).initFavorite();
                    }
                })
                .setCancelClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                })
                .setBackKeyActive(false)
                .show();
    }

    /**
     * Shows a two-item picker whose two entries are wired to the share-code display and the
     * code-entry prompt.
     */
    private void showOptionDialogShareFavorite() {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext);
        String optionString1 = baseContext.getResources().getString(R.string.option_menu_share_favorite_string1);
        String optionString2 = baseContext.getResources().getString(R.string.option_menu_share_favorite_string2);
        final String[] items = {optionString1, optionString2};
        // ArrayAdapter (Activity 객체, 화면의 행, 표시할 텍스트 뷰의 ID, 표시할 내용 배열)
        ArrayAdapter<String> Adapter = new ArrayAdapter<>(baseContext,
                R.layout.component_option_dialog_list_item, R.id.option_item_list_text, items);
        // 이 부분은 AlertDialog에 뜨는 항목을 보여주는 방식입니다.
        builder.setAdapter(Adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items: 0 shows this user's share code and 1 prompts for
                // someone else's code.
                switch (which) {
                    case 0:
                        showShareFavoriteCodeDialog();
                        break;
                    case 1:
                        ConfirmCopyFavoritePopup();
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        // The title feature is requested before show, while the window content has not yet been
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Centers the dialog and sizes it to its content by editing the window's attribute object
        // directly.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }

    /**
     * Shows the share code read-only. It is the member id alone, or memberId + "/" + the first two
     * characters of mbrMbleId when that id has at least two characters; for example, 42 and "ab9x"
     * give "42/ab", and with no stored member the code is "-1".
     */
    private void showShareFavoriteCodeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext, R.style.AlertDialogBackgroundTransparent);
        final CompAlertDialogEditTextView compEditTextView = new CompAlertDialogEditTextView(baseContext);
        builder.setView(compEditTextView);

        compEditTextView.textTitle.setText("즐겨찾기 공유코드");
        String shareCode = "" + memberId;
        if(mbrMbleId != null && mbrMbleId.length() >= 2) {
            shareCode = memberId + "/" + mbrMbleId.substring(0,2);
        }
        compEditTextView.alertDialogEditText.setText(shareCode);
        // TYPE_NULL keeps the soft keyboard from editing the displayed code.
        compEditTextView.alertDialogEditText.setInputType(InputType.TYPE_NULL);
        compEditTextView.alertDialogEditText.setTextSize(20);

        // The OK button has no action beyond closing the dialog.
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }
    /**
     * Shows a long warning toast first, then prompts for a code. The trimmed text goes to
     * MainActivity.copyFavorite, so baseContext must be MainActivity. Empty input only shows an
     * error toast, and no format check is done here.
     */
    private void ConfirmCopyFavoritePopup() {
        Toast.makeText(baseContext, "즐겨찾기를 공유받을 경우 즐겨찾기 최적화 기능이 Off되고 순서가 초기화됩니다.\n설정 탭에서 최적화 기능을 다시 켤 수 있습니다.", Toast.LENGTH_LONG).show();
        AlertDialog.Builder builder = new AlertDialog.Builder(baseContext, R.style.AlertDialogBackgroundTransparent);
        final CompAlertDialogEditTextView compEditTextView = new CompAlertDialogEditTextView(baseContext);
        builder.setView(compEditTextView);

        compEditTextView.textTitle.setText("즐겨찾기 공유받기");
        compEditTextView.alertDialogEditText.setHint("공유코드를 입력하세요.");
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String shareCode = compEditTextView.alertDialogEditText.getText().toString().trim();
                if(shareCode.length() > 0) {
                    ((MainActivity) baseContext).copyFavorite(shareCode);
                } else {
                    CompUtil.showToast(baseContext, "정확한 공유코드를 입력하세요.");
                }
            }
        });
        // Cancel only closes the dialog.
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.show();
    }
}
